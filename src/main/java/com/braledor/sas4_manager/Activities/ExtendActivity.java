/*
 * Lets the user extend one service for a subscriber, paying either from balance or from reward
 * points. onCreate reads the subscriber id and extension id from the intent. getActivateDetails
 * loads the subscriber's balance and points, then chains into getExtensionDetails, which loads the
 * extension's price, points and description into model_ext. Each button asks for confirmation and
 * calls Charge, which passes a JSON request to a local page in the WebView and then polls
 * ApiUtils.PAYLOAD once a second. When the payload is non-null, post_the_data sends it to the
 * extend endpoint, refreshes the figures on success and sends a notification.
 */
package com.braledor.sas4_manager.Activities;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kinda.alert.KAlertDialog;
import com.braledor.sas4_manager.Models.ActivateDetailsModel;
import com.braledor.sas4_manager.Models.ExtensionUserOverviewModel;
import com.braledor.sas4_manager.Models.OneExtensionModel;
import com.braledor.sas4_manager.NetworkService.APIService;
import com.braledor.sas4_manager.NetworkService.ApiUtils;
import com.braledor.sas4_manager.NetworkService.JsonEncoder;
import com.braledor.sas4_manager.NetworkService.Notifications.NotificationSender;
import com.braledor.sas4_manager.NetworkService.PayloadBody;
import com.braledor.sas4_manager.NetworkService.WebAppInterface;
import com.braledor.sas4_manager.R;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ExtendActivity extends AppCompatActivity {
    /**
     * txt_balance is filled from the subscriber overview; the other three come from the extension
     * details, with txt_reward_points showing the points the extension awards.
     */
    TextView txt_reward_points, txt_balance, txt_service_name, txt_service_details;
    Button btn_active_balance, btn_active_points;
    TextView txt_required_balance, txt_required_points;
    ProgressDialog progressDialog;
    /**
     * Subscriber overview from getActivateDetails; post_the_data also reads its profile name for
     * the notification text.
     */
    ExtensionUserOverviewModel model;
    TextView txt_current_points;
    /**
     * Extension details from getExtensionDetails; null until that response succeeds, which both
     * button handlers check before doing anything.
     */
    OneExtensionModel model_ext;
    WebView webView;
    /**
     * ID is the subscriber id and profile_id the extension id, both taken from intent extras; they
     * go into the two load requests and into the charge payload.
     */
    String ID,profile_id;
    /**
     * Progress dialog of the current charge, created in Charge and hidden when the wait gives up
     * or the extend request answers.
     */
    KAlertDialog pDialog;
    JsonEncoder jsonEncoder;
    /**
     * Request fields for the page: method, user_id and profile_id, cleared and refilled on each
     * charge.
     */
    HashMap<String, String> playloadMap = new HashMap<>();
    /** Seconds this charge has waited for the page's payload; the wait gives up after ten. */
    int payloadWait;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extend);
        txt_reward_points = findViewById(R.id.txt_reward_points);
        txt_balance = findViewById(R.id.txt_balance);
        txt_service_name = findViewById(R.id.txt_service_name);
        txt_service_details = findViewById(R.id.txt_service_details);
        txt_required_balance = findViewById(R.id.txt_required_balance);
        txt_required_points = findViewById(R.id.txt_required_points);
        txt_current_points = findViewById(R.id.txt_current_points);
        btn_active_balance = findViewById(R.id.btn_active_balance);
        btn_active_points = findViewById(R.id.btn_active_points);
        webView = findViewById(R.id.webView);
        // JavaScript must be enabled for the page's key function and the bridge below to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Exposes a WebAppInterface to the page's scripts under the name Android.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        ID = getIntent().getStringExtra("id");
        profile_id = getIntent().getStringExtra("profile_id");
        // Starts the chain of two requests that fills the screen; the buttons stay inert until the
        // second one succeeds.
        getActivateDetails();
        btn_active_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // model_ext is read when the button is tapped. A tap before getExtensionDetails
                // has filled it does nothing.
                if (model_ext == null) return;
                // Confirmation dialog quoting the price; only its confirm button starts a charge,
                // with method "credit".
                new KAlertDialog(ExtendActivity.this, -2)
                        .setTitleText(getString(R.string.activate_service))
                        .setContentText(getString(R.string.want_to_extend) + " " + model_ext.getData().getPrice())
                        .setConfirmText(getString(R.string.extend))
                        .setCancelText(getString(R.string.no_thanks))
                        .setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
                            public void onClick(KAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                Charge("credit");
                            }
                        })
                        .show();
            }
        });
        btn_active_points.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the balance button; this dialog quotes the reward points required
                // and charges with method "reward_points".
                if (model_ext == null) return;
                new KAlertDialog(ExtendActivity.this, -2)
                        .setTitleText(getString(R.string.activate_service))
                        .setContentText(getString(R.string.want_to_extend) + " " + model_ext.getData().getRewardPointsRequired() + " " + getString(R.string.point))
                        .setConfirmText(getString(R.string.extend))
                        .setCancelText(getString(R.string.no_thanks))
                        .setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
                            public void onClick(KAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                Charge("reward_points");
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Method is "credit" or "reward_points" from the buttons. The steps run in order: show the
     * progress dialog, build the JSON of method, subscriber and extension ids, clear the old
     * payload and the wait counter, load the page, then on load pass the JSON to the page and
     * start polling.
     */
    private void Charge(String Method) {
        try {
            pDialog = new KAlertDialog(this, KAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(getString(R.string.loading));
            pDialog.setCancelable(false);
            pDialog.show();
        } catch (Exception e) {
            e.getMessage();
        }
        playloadMap.clear();
        playloadMap.put("method",Method);
        playloadMap.put("user_id",ID);
        playloadMap.put("profile_id",profile_id);
        jsonEncoder = new JsonEncoder(playloadMap);
        // Clearing the payload keeps a value left by an earlier charge from being posted before
        // the page has handled this one.
        ApiUtils.PAYLOAD = null;
        // Restarts the ten-check limit for this charge.
        payloadWait = 0;
        webView.loadUrl("file:///android_asset/WWW/index2.html");
        // loadUrl returns before the page has loaded, so this client, set just after it, still
        // receives onPageFinished for that load.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Calls the page's key function with the JSON wrapped in single quotes as its
                // string argument.
                webView.loadUrl("javascript:key('" + jsonEncoder.getJson() + "')");
                waitForPlayLoad();
            }
        });
    }

    /**
     * Checks ApiUtils.PAYLOAD once a second until it is non-null, then posts it. If the page has not
     * set it after ten checks, the wait ends with an error and the progress dialog goes.
     */
    private void waitForPlayLoad() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Trace: payloadWait starts at 0, so checks one to nine raise it to 1 through 9
                // and reschedule. On the tenth check it reaches 10, the test fails and the error
                // branch runs, about ten seconds after the page finished. A non-null payload
                // short-circuits the test, leaving the counter unchanged, and goes straight to
                // posting.
                if (ApiUtils.PAYLOAD==null && ++payloadWait < 10){
                    Log.d("Repeat Extend Activity","to get Playload");
                    waitForPlayLoad();
                }else if (ApiUtils.PAYLOAD==null){
                    pDialog.hide();
                    new KAlertDialog(ExtendActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .show();
                }else {
                    post_the_data();
                }
            }
        }, 1000);
    }

    /**
     * Builds its own Retrofit client with a lenient Gson and posts the payload with the bearer key
     * to the extend endpoint. It reports the outcome by the status field of the reply body.
     */
    private void post_the_data() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        APIService apiService = retrofit.create(APIService.class);
        Call<ActivateDetailsModel> data_post = apiService.extend(new PayloadBody(ApiUtils.PAYLOAD),"Bearer " + ApiUtils.KEY);
        data_post.enqueue(new Callback<ActivateDetailsModel>() {
            @Override
            public void onResponse(Call<ActivateDetailsModel> call, Response<ActivateDetailsModel> response) {
                // Hides the charge's progress dialog before any result dialog is shown.
                pDialog.hide();
                if (!response.isSuccessful()) {
                    new KAlertDialog(ExtendActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message())
                            .show();
                }else {
                    ActivateDetailsModel model = response.body();
                    // Re-fetches balance and points after any successful HTTP reply, whatever the
                    // status. Its answer arrives in a later callback, so the notification below
                    // still reads the earlier overview model.
                    getActivateDetails();
                    // Status 200 means extended and -4 means the extension is not available; any
                    // other status is shown as not enough money.
                    if (model.getStatus() == 200) {
                        // Hands ID to the notification sender, with English and Arabic text naming
                        // the overview's profile and the signed-in client's first name.
                        NotificationSender sender = new NotificationSender();
                        sender.setTitle_en("Service hs been Extended");
                        sender.setTitle_ar("تم تمديد باقتك");
                        sender.setMessage_en(ExtendActivity.this.model.getData().getProfileName()+" have been Extended  by " + MainActivity.AUTH_MODEL.getClient().getFirstname());
                        sender.setMessage_ar("تم تمديد باقة "+ExtendActivity.this.model.getData().getProfileName()+" بواسطة "+MainActivity.AUTH_MODEL.getClient().getFirstname());
                        sender.sendNotification(ID, ExtendActivity.this);
                        new KAlertDialog(ExtendActivity.this, KAlertDialog.SUCCESS_TYPE)
                                .setTitleText(getString(R.string.nice))
                                .setContentText(getString(R.string.service_activated))
                                .show();
                    }else  if (model.getStatus() == -4) {
                        new KAlertDialog(ExtendActivity.this, KAlertDialog.WARNING_TYPE)
                                .setTitleText(getString(R.string.something_went_wrong))
                                .setContentText(getString(R.string.not_available_to_extend))
                                .show();
                    } else {
                        new KAlertDialog(ExtendActivity.this, KAlertDialog.WARNING_TYPE)
                                .setTitleText(getString(R.string.something_went_wrong))
                                .setContentText(getString(R.string.no_money))
                                .show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ActivateDetailsModel> call, Throwable t) {
                pDialog.hide();
                new KAlertDialog(ExtendActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage())
                        .show();
                Log.d("Errorrr", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Shows a progress dialog that stays up across this request and getExtensionDetails. It is
     * dismissed here only on failure, and by getExtensionDetails otherwise.
     */
    private void getActivateDetails() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.wait));
        progressDialog.setMessage(getString(R.string.getting_data));
        progressDialog.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService apiService = retrofit.create(APIService.class);
        Call<ExtensionUserOverviewModel> data_post = apiService.get_user_extension_data("Bearer " + ApiUtils.KEY,ID);
        data_post.enqueue(new Callback<ExtensionUserOverviewModel>() {
            @Override
            public void onResponse(Call<ExtensionUserOverviewModel> call, Response<ExtensionUserOverviewModel> response) {
                if (!response.isSuccessful()) {
                    progressDialog.dismiss();
                    new KAlertDialog(ExtendActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message())
                            .show();
                }else {
                    model = response.body();
                    txt_balance.setText(model.getData().getBalance());
                    txt_current_points.setText(String.valueOf(model.getData()
                            .getRewardPointsBalance()));

                    // The second request starts only once the overview has arrived, so the one
                    // dialog covers both requests.
                    getExtensionDetails();
                }
            }

            @Override
            public void onFailure(Call<ExtensionUserOverviewModel> call, Throwable t) {
                progressDialog.dismiss();
                // The "1" prefix marks a failure of the overview request; getExtensionDetails uses
                // "2".
                new KAlertDialog(ExtendActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText("1" +getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage())
                        .show();
            }
        });
    }
    /**
     * Loads the extension named by profile_id and fills the price, required and awarded points,
     * name and description. It dismisses the dialog opened by getActivateDetails in every outcome.
     */
    private void getExtensionDetails() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService apiService = retrofit.create(APIService.class);
        Call<OneExtensionModel> data_post = apiService.get_one_extension_data("Bearer " + ApiUtils.KEY,profile_id);
        data_post.enqueue(new Callback<OneExtensionModel>() {
            @Override
            public void onResponse(Call<OneExtensionModel> call, Response<OneExtensionModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    new KAlertDialog(ExtendActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message())
                            .show();
                }else {
                    // Setting model_ext here is what makes the two buttons respond.
                    model_ext = response.body();
                    txt_required_balance.setText(model_ext.getData().getPrice());
                    txt_required_points.setText(String.valueOf(model_ext.getData()
                            .getRewardPointsRequired()));
                    txt_service_name.setText(model_ext.getData().getName());
                    txt_service_details.setText(model_ext.getData().getDescription());
                    txt_reward_points.setText(String.valueOf(model_ext.getData()
                            .getRewardPointsAwarded()));
                }
            }

            @Override
            public void onFailure(Call<OneExtensionModel> call, Throwable t) {
                progressDialog.dismiss();
                new KAlertDialog(ExtendActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText("2" +getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage())
                        .show();
            }
        });
    }
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API levels 21 to 24 (LOLLIPOP up to below N_MR1), the night-mode bits of uiMode are
        // cleared before the configuration is applied, so those versions get a configuration with
        // no night flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
