/*
 * Collects an activation code and a password for a newly placed users widget, turns them into
 * server addresses and a login payload, and saves that data for UsersWidget under the widget id. A
 * click runs getCodeData, which looks the code up on a fixed host, stores addresses and branding
 * in static ApiUtils fields and seeds usersDataMap. startLoggingIn then has a local page in the
 * WebView encode the credentials, waitForPlayLoad polls ApiUtils.PAYLOAD each second, and
 * post_the_data logs in with it. DoNext saves the JSON, refreshes the widget and finishes with
 * RESULT_OK. Failed or rejected network calls show a dialog and leave the screen open.
 */
package com.braledor.sas4_manager.Activities.Widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.kinda.alert.KAlertDialog;
import com.braledor.sas4_manager.Models.CodeDataModel;
import com.braledor.sas4_manager.Models.DashboardModel;
import com.braledor.sas4_manager.Models.LoginModel;
import com.braledor.sas4_manager.NetworkService.APIService;
import com.braledor.sas4_manager.NetworkService.ApiUtils;
import com.braledor.sas4_manager.NetworkService.JsonEncoder;
import com.braledor.sas4_manager.NetworkService.PayloadBody;
import com.braledor.sas4_manager.NetworkService.WebAppInterface;
import com.braledor.sas4_manager.R;

import java.util.HashMap;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The configuration screen for the {@link UsersWidget UsersWidget} AppWidget.
 */
public class UsersWidgetConfigureActivity extends Activity {

    private static final String PREFS_NAME = "com.braledor.sas4_manager.Activities.Widgets.UsersWidget";
    /**
     * Each widget gets its own key, this prefix plus its id; for example, id 42 gives
     * appwidget_42.
     */
    private static final String PREF_PREFIX_KEY = "appwidget_";

    WebView web_encode;
    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries an id, in which case onCreate
     * closes the screen.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    EditText txt_pass;
    EditText txt_code;
    /**
     * Assigned to this activity on every click, before getCodeData runs. The dialogs and DoNext
     * depend on it, so it is null until the first click.
     */
    Context context;

    /**
     * Credentials handed to the page encoder: a fixed admin username and the typed password.
     */
    HashMap<String, String> playloadMap = new HashMap<>();
    /**
     * Becomes the saved widget JSON in DoNext. It holds ip_in, ip_out and payload, plus the five
     * dashboard values in the fallback path, and is cleared on each successful code lookup.
     */
    HashMap<String, String> usersDataMap = new HashMap<>();

    /**
     * Rebuilt each time it is needed: first for the credentials, later for usersDataMap.
     */
    JsonEncoder jsonEncoder;

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            context = UsersWidgetConfigureActivity.this;
            getCodeData();
        }
    };

    // Write the widget data to the SharedPreferences object for this widget
    static void saveTitlePref(Context context, int appWidgetId, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(PREF_PREFIX_KEY + appWidgetId, text);
        prefs.apply();
    }

    // Read the widget data from the SharedPreferences object for this widget.
    // If there is no preference saved, get the default from a resource
    static String loadTitlePref(Context context, int appWidgetId) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A null default tells a missing entry apart from a stored one. The fallback is a string
        // resource, not JSON written by saveTitlePref.
        String jsonData = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
        if (jsonData != null) {
            return jsonData;
        } else {
            return context.getString(R.string.appwidget_text);
        }
    }

    static void deleteTitlePref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.remove(PREF_PREFIX_KEY + appWidgetId);
        prefs.apply();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.users_widget_configure);
        txt_pass = findViewById(R.id.txt_pass);
        txt_code = findViewById(R.id.txt_code);
        findViewById(R.id.add_button).setOnClickListener(mOnClickListener);
        web_encode = findViewById(R.id.web_encode);
        //Specific Webview Settings
        web_encode.getSettings().setJavaScriptEnabled(true);
        web_encode.setWebChromeClient(new WebChromeClient());
        // Exposes WebAppInterface to the page's scripts as the global object Android; it only
        // works because JavaScript is enabled just above.
        web_encode.addJavascriptInterface(new WebAppInterface(UsersWidgetConfigureActivity.this), "Android");

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // No further setup follows this call, so the host receives the CANCELED result set
            // earlier.
            finish();
        }
    }

    private void getCodeData() {
        Retrofit mRetrofit = new Retrofit.Builder().
                baseUrl("http://codes.example/").
                addConverterFactory(GsonConverterFactory.create()).build();
        APIService api = mRetrofit.create(APIService.class);
        // The typed code is sent exactly as entered, including when it is empty.
        Call<CodeDataModel> call = api.getCodeData(txt_code.getText().toString());
        call.enqueue(new Callback<CodeDataModel>() {
            @Override
            public void onResponse(Call<CodeDataModel> call, Response<CodeDataModel> response) {
                if (!response.isSuccessful()) {
                    new KAlertDialog(context, 3)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(getString(R.string.expired_code)).show();
                    return;
                }
                CodeDataModel model = response.body();
                // Success requires status 200 and profile active together. Status 200 with any
                // other profile shows the expired-code message, -1 shows a wrong-code title with
                // the server message, and anything else shows a generic title with that message.
                if (model.getStatus().equals("200")) {
                    if (model.getProfileStatus().equals("active")) {
                        ApiUtils.PORT = model.getLicence();
                        ApiUtils.RECIVER_PACKAGE = model.getUserPackage();
                        // A missing or empty package falls back to the licence value.
                        if (ApiUtils.RECIVER_PACKAGE == null || ApiUtils.RECIVER_PACKAGE.equals("")) {
                            ApiUtils.RECIVER_PACKAGE = ApiUtils.PORT;
                        }
                        // BASE_URL is the inside address used by post_the_data and
                        // get_Dashboard_Data; the login here has no switch to ip_out.
                        ApiUtils.BASE_URL = model.getIpIn();
                        ApiUtils.BASE_URL_IN = model.getIpIn();
                        ApiUtils.BASE_URL_OUT = model.getIpOut();
                        ApiUtils.LOGO_LINK = model.getLogo();
                        Log.d("aasasasassa" , ApiUtils.BASE_URL_OUT);
                        // The language string resource selects the Arabic or English pound text
                        // for BASE_BOUND, while BASE_BOUND_EN always takes the English one.
                        if (getString(R.string.language).equals("ar"))
                            ApiUtils.BASE_BOUND = model.getPoundAr();
                        else
                            ApiUtils.BASE_BOUND = model.getPoundEn();
                        ApiUtils.BASE_BOUND_EN = model.getPoundEn();

                        // Clearing removes values left by an earlier attempt, so the map restarts
                        // with only the two addresses.
                        usersDataMap.clear();
                        usersDataMap.put("ip_in", model.getIpIn());
                        usersDataMap.put("ip_out", model.getIpOut());
                        startLoggingIn();

                    } else {
                        new KAlertDialog(context, 3)
                                .setTitleText(getString(R.string.something_went_wrong))
                                .setContentText(getString(R.string.expired_code)).show();
                    }
                } else if (model.getStatus().equals("-1"))
                    new KAlertDialog(context, 3)
                            .setTitleText(getString(R.string.wrong_code_number))
                            .setContentText(model.getMessage()).show();
                else {
                    new KAlertDialog(context, 3)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(model.getMessage()).show();
                }
            }

            @Override
            public void onFailure(Call<CodeDataModel> call, Throwable t) {
                new KAlertDialog(context, 3)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(getString(R.string.couldnt_get_code)).show();
            }
        });
    }

    private void startLoggingIn() {
        playloadMap.clear();
        // The username is fixed; only the password comes from the screen.
        playloadMap.put("username", "admin");
        playloadMap.put("password", txt_pass.getText().toString());
        jsonEncoder = new JsonEncoder(playloadMap);
        getPlayload_and_post_Data();
    }

    private void getPlayload_and_post_Data() {
        // Reset first so the poll waits for a payload made from these credentials rather than one
        // left over from an earlier attempt.
        ApiUtils.PAYLOAD = null;
        web_encode.loadUrl("file:///android_asset/WWW/index2.html");
        web_encode.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                //This Method Will Run After End of web_encode.loadUrl()
                // escape the JSON so it stays a single-quoted JavaScript string literal
                String json = jsonEncoder.getJson().replace("\\", "\\\\").replace("'", "\\'");
                // The JSON was escaped backslashes first, so backslashes added before quotes are
                // not doubled again: a'b becomes a\'b, and a\b becomes a\\b.
                web_encode.loadUrl("javascript:key('"+ json +"')");
                // loadUrl returns nothing from the page, so the result is picked up by polling the
                // static field.
                waitForPlayLoad();
            }
        });
    }

    private void waitForPlayLoad() {
        // The Handler binds to the calling thread's looper, the main thread here, since this runs
        // from onPageFinished and from its own runnable.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ends the loop once the activity is destroyed. Otherwise it reschedules every
                // 1000 ms, with no retry limit, while PAYLOAD stays null.
                if (isDestroyed()) return;
                if (ApiUtils.PAYLOAD == null) {
                    Log.d("Repeat In Login", "to get Playload");
                    waitForPlayLoad();
                } else
                    post_the_data();
            }
        }, 1000);
    }

    private void post_the_data() {
        // sending password and playload to server to get token and use it for get_Dashboard_Data
        Retrofit mRetrofit = new Retrofit.Builder().
                baseUrl(ApiUtils.BASE_URL).
                addConverterFactory(GsonConverterFactory.create()).build();
        APIService api = mRetrofit.create(APIService.class);

        // Logs in with the page-produced payload, not the raw password.
        Call<LoginModel> call = api.getKey(new PayloadBody(ApiUtils.PAYLOAD));
        call.enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                if (!response.isSuccessful()) {
                    new KAlertDialog(context, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(getString(R.string.wrong_data)).show();
                    return;
                }
                // Only the payload is kept for the widget, which repeats this same login on every
                // refresh.
                usersDataMap.put("payload" , ApiUtils.PAYLOAD);
                try {
                    // If DoNext throws JSONException, the catch fetches the five dashboard values,
                    // which later feed a second DoNext.
                    DoNext();
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoginModel model = response.body();
                    // These five requests run concurrently. DoNext runs as soon as the
                    // wd_users_expired_count response arrives, whether or not the other four have
                    // finished.
                    get_Dashboard_Data("wd_users_count", model.getToken());
                    get_Dashboard_Data("wd_users_online", model.getToken());
                    get_Dashboard_Data("wd_users_active_count", model.getToken());
                    get_Dashboard_Data("wd_users_expiring_in_3_days", model.getToken());
                    get_Dashboard_Data("wd_users_expired_count", model.getToken());
                }
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                new KAlertDialog(context, KAlertDialog.ERROR_TYPE).
                        setTitleText(getString(R.string.something_went_wrong)).
                        setContentText(getString(R.string.err_to_connect)).show();
            }
        });
    }

    private void get_Dashboard_Data(final String address, String token) {
        Retrofit mRetrofit = new Retrofit.Builder().baseUrl(ApiUtils.BASE_URL).
                addConverterFactory(GsonConverterFactory.create()).build();
        APIService api = mRetrofit.create(APIService.class);

        Call<DashboardModel> call = api.getDashboard("Bearer " + token, address);
        call.enqueue(new Callback<DashboardModel>() {
            @Override
            public void onResponse(Call<DashboardModel> call, Response<DashboardModel> response) {
                if (!response.isSuccessful()) {
                    new KAlertDialog(context, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message()).show();
                    return;
                }

                DashboardModel model = response.body();
                // Each value is stored under its dashboard key, so the saved JSON carries it
                // alongside the addresses and payload.
                usersDataMap.put(address , model.getData());
                if (address.equals("wd_users_expired_count"))
                    try {
                        DoNext();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }

            @Override
            public void onFailure(Call<DashboardModel> call, Throwable t) {
                new KAlertDialog(context, KAlertDialog.ERROR_TYPE).
                        setTitleText(getString(R.string.something_went_wrong)).
                        setContentText(t.getMessage()).show();
            }
        });
    }

    /**
     * Saves before refreshing, because UsersWidget.updateAppWidget reads the data back from
     * preferences. Returning RESULT_OK with the same id tells the host to keep the widget placed.
     */
    private void DoNext() throws JSONException {
        jsonEncoder = new JsonEncoder(usersDataMap);
        saveTitlePref(context, mAppWidgetId, jsonEncoder.getJson());
        // It is the responsibility of the configuration activity to update the app widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        UsersWidget.updateAppWidget(context, appWidgetManager , mAppWidgetId);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }


    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // on API 21-24 clear the night mode bits of the ui mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            // Only the night bits are cleared, so the type bits of uiMode stay intact and the
            // night setting reads as undefined.
            overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
