/*
 * Shows the profiles fetched from the server in a list and, once one is picked and confirmed,
 * changes the client given by the "id" extra to that profile. A change runs in steps: a progress
 * dialog opens, the request fields go to a script in a local page inside the WebView, a one-second
 * poll waits for ApiUtils.PAYLOAD, and only then is that payload posted. The steps share ID,
 * changed_service, jsonEncoder, payloadWait and the static ApiUtils.PAYLOAD. The "charge" and
 * "activate" extras set the title and pick which screen follows a successful change.
 */
package com.braledor.sas4_manager.Activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kinda.alert.KAlertDialog;
import com.braledor.sas4_manager.Adapters.CustomAdapterProfiles;
import com.braledor.sas4_manager.Models.ChangeProfileModel;
import com.braledor.sas4_manager.Models.ListProfiles;
import com.braledor.sas4_manager.Models.UsersAvailableProfilesModel;
import com.braledor.sas4_manager.NetworkService.APIService;
import com.braledor.sas4_manager.NetworkService.ApiUtils;
import com.braledor.sas4_manager.NetworkService.JsonEncoder;
import com.braledor.sas4_manager.NetworkService.Notifications.NotificationSender;
import com.braledor.sas4_manager.NetworkService.PayloadBody;
import com.braledor.sas4_manager.NetworkService.WebAppInterface;
import com.braledor.sas4_manager.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ProfilesActivity extends AppCompatActivity {
    ListView list_profiles;
    /**
     * Client id from the "id" extra; it goes into the change request as user_id, is the
     * notification target and is forwarded to the next screen.
     */
    String ID;
    KAlertDialog pDialog;
    WebView webView;
    JsonEncoder jsonEncoder;
    Toolbar toolbar;
    /**
     * Name of the picked profile, set on each list click and read only after the change succeeds,
     * to fill the notification text.
     */
    String changed_service;

    /**
     * Backs the list adapter, so a clicked position indexes straight into it; it is replaced, not
     * refilled, when the profiles arrive.
     */
    List<ListProfiles> mydata = new ArrayList<>();
    /**
     * Reused for each change and cleared first, so fields of an earlier pick never leak into the
     * next request.
     */
    HashMap<String, String> playloadMap = new HashMap<>();
    /** Seconds this change has waited for the page's payload; the wait gives up after ten. */
    int payloadWait;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profiles);
        ID = getIntent().getStringExtra("id");
        list_profiles = findViewById(R.id.list_profiles);
        toolbar = findViewById(R.id.toolbar1);
        webView = findViewById(R.id.web_encode);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // The local page's script is reached through loadUrl calls and can call back into the app
        // under the name Android.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");

        // Both extras may be set; then the activate title wins here, while after a successful
        // change the charge screen wins.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("charge"))) {
            toolbar.setTitle(getString(R.string.choose_the_package_you_want_to_charge));
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("activate"))) {
            toolbar.setTitle(getString(R.string.chhose_active_package));

        }
        // The request is asynchronous; until it answers, mydata is empty and the list shows no
        // items, so no click can arrive.
        getProfilesList(ID);
        list_profiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Read at click time because changed_service is used only when the server answers
                // later; a second pick before then overwrites it.
                final long profile_id = mydata.get(i).getId();
                changed_service = mydata.get(i).getName();
                new KAlertDialog(ProfilesActivity.this, -2)
                        .setTitleText(getString(R.string.change_service))
                        .setContentText(getString(R.string.change_now_or_later))
                        .setConfirmText(getString(R.string.change_service))
                        .setCancelText(getString(R.string.no_thanks))
                        .setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(KAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                // Only the immediate change type is ever sent from this screen.
                                getPlayload_and_post_Data(ID,String.valueOf(profile_id),"immediate");
                            }
                        })
                        .show();


            }

        });

    }

    /**
     * Hands the three request fields to the local page and starts the poll that waits for its
     * result; the post itself happens later in post_the_data. The progress dialog opened here
     * stays up until the poll gives up or the server answers.
     */
    private void getPlayload_and_post_Data(String client_id,String profile_id,String change_type) {
        pDialog= new KAlertDialog(ProfilesActivity.this, KAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss the dialog while a change is in flight.
        pDialog.setCancelable(false);
        pDialog.show();

        playloadMap.clear();
        playloadMap.put("profile_id", profile_id);
        playloadMap.put("user_id", client_id);
        playloadMap.put("change_type", change_type);
        jsonEncoder = new JsonEncoder(playloadMap);
        // Clearing the shared payload and the counter keeps a payload or count left from an
        // earlier change from ending this wait at once.
        ApiUtils.PAYLOAD = null;
        payloadWait = 0;

        webView.loadUrl("file:///android_asset/WWW/index2.html");
        // The script call is made on page finish because key() can only run once the page has
        // loaded; the poll starts at the same point.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                webView.loadUrl("javascript:key('" + jsonEncoder.getJson() + "')");
                waitForPlayLoad();
            }
        });
    }

    /**
     * Re-posts itself every 1000 ms until ApiUtils.PAYLOAD is set. If the page has not delivered a
     * payload after ten checks, the wait ends with an error and the progress dialog goes.
     */
    private void waitForPlayLoad() {

        // Polls every second until the page's script has delivered the payload
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The counter rises only while PAYLOAD is still null: with no payload, checks 1 to
                // 9 re-post, and on check 10 ++payloadWait gives 10, so the error branch runs
                // about ten seconds after the page finished.
                if (ApiUtils.PAYLOAD == null && ++payloadWait < 10) {
                    Log.d("Repeat Profile_activity", "to get Playload" + "");
                    waitForPlayLoad();
                } else if (ApiUtils.PAYLOAD == null) {
                    pDialog.hide();
                    new KAlertDialog(ProfilesActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .show();
                } else {
                    post_the_data();
                }

            }
        }, 1000);
    }
    private void post_the_data() {
        // Lenient parsing lets Gson accept a change response that is not strict JSON.
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        APIService service = retrofit.create(APIService.class);

        // The body wraps the payload string from the page, not the raw map, and the key from
        // ApiUtils is sent as a bearer token.
        Call<ChangeProfileModel> api = service.change_profile(new PayloadBody(ApiUtils.PAYLOAD), "Bearer " + ApiUtils.KEY);
        api.enqueue(new Callback<ChangeProfileModel>() {
            @Override
            public void onResponse(Call<ChangeProfileModel> call, Response<ChangeProfileModel> response) {
                // Hidden first so that no branch below leaves the spinner on screen.
                pDialog.hide();
                if (!response.isSuccessful()) {
                    new KAlertDialog(ProfilesActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message())
                            .show();
                    return;
                }


                ChangeProfileModel model = response.body();
                // A 2xx HTTP reply can still report failure; only a status field of 200 in the
                // body counts as a completed change.
                if (model.getStatus() == 200) {
                    final NotificationSender sender=new NotificationSender();
                    sender.setTitle_en("Service has been changed");
                    sender.setTitle_ar("تم تغيير باقتك");
                    // The English and Arabic texts name the new profile and the first name of the
                    // client in MainActivity.AUTH_MODEL.
                    sender.setMessage_en("Your Service have been changed to "+changed_service+" by "+MainActivity.AUTH_MODEL.getClient().getFirstname());
                    sender.setMessage_ar("تم تحويل باقتك الى "+changed_service+" بواسطة "+MainActivity.AUTH_MODEL.getClient().getFirstname());
                    sender.sendNotification(ID,ProfilesActivity.this);
                    // The charge extra is checked before activate, so with both set the charge
                    // screen opens; each branch hands on the id and closes this screen.
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("charge"))) {
                        Intent intent=new Intent(ProfilesActivity.this,ChargeActivity.class);
                        intent.putExtra("id",ID);
                        startActivity(intent);
                        ProfilesActivity.this.finish();
                    }
                    else if (!TextUtils.isEmpty(getIntent().getStringExtra("activate"))) {
                        Intent aIntent=new Intent(ProfilesActivity.this,ActivateActivity.class);
                        aIntent.putExtra("id",ID);
                        startActivity(aIntent);
                        ProfilesActivity.this.finish();
                    }
                    else {
                        new KAlertDialog(ProfilesActivity.this, KAlertDialog.SUCCESS_TYPE)
                                .setTitleText(getString(R.string.nice))
                                .setContentText(getString(R.string.profile_changd))
                                .show();
                    }


                } else {
                    // Error text falls back from the body's message to its error field and then to
                    // the HTTP reason phrase.
                    if (!TextUtils.isEmpty(model.getMessage())) {
                        new KAlertDialog(ProfilesActivity.this, KAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.something_went_wrong))
                                .setContentText(model.getMessage())
                                .show();
                    } else if (!TextUtils.isEmpty(model.getError())) {
                        new KAlertDialog(ProfilesActivity.this, KAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.something_went_wrong))
                                .setContentText(model.getError())
                                .show();
                    } else {
                        new KAlertDialog(ProfilesActivity.this, KAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.something_went_wrong))
                                .setContentText(response.message())
                                .show();
                    }


                }


            }

            @Override
            public void onFailure(Call<ChangeProfileModel> call, Throwable t) {
                // Network or parsing failure: the progress dialog is closed and the throwable's
                // message shown.
                pDialog.hide();
                new KAlertDialog(ProfilesActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage())
                        .show();
                Log.d("Errorrr", String.valueOf(t.getMessage()));
            }
        });
    }

    private void getProfilesList(String ID) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        // The key goes as a bearer token and the second argument is the fixed string "0".
        Call<UsersAvailableProfilesModel> api = service.get_user_profiles("Bearer " + ApiUtils.KEY, "0");

        api.enqueue(new Callback<UsersAvailableProfilesModel>() {
            @Override
            public void onResponse(Call<UsersAvailableProfilesModel> call, Response<UsersAvailableProfilesModel> response) {
                // No progress dialog is open during this request, so an error only adds an error
                // dialog.
                if (!response.isSuccessful()) {
                    new KAlertDialog(ProfilesActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message())
                            .show();
                    return;
                }
                UsersAvailableProfilesModel model = response.body();
                // clear() empties the old list object before the field moves to the new data, so
                // the adapter set below reads the same list the click handler indexes.
                mydata.clear();
                mydata = model.getData();
                CustomAdapterProfiles customAdapter = new CustomAdapterProfiles(ProfilesActivity.this, R.layout.custom_profile_item, mydata);
                list_profiles.setAdapter(customAdapter);
            }

            @Override
            public void onFailure(Call<UsersAvailableProfilesModel> call, Throwable t) {

                new KAlertDialog(ProfilesActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage())
                        .show();
            }
        });

    }
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 21 to 24, clearing the night bits of uiMode forces the unspecified night
        // mode before the configuration is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
            overrideConfiguration.uiMode = overrideConfiguration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
        super.applyOverrideConfiguration(overrideConfiguration);

    }
}
