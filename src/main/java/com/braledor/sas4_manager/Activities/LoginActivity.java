/*
 * Signs a manager in, in two stages. getCodeData sends the customer code to a fixed code server
 * and, for status "200" with an active profile, copies the licence, package, server addresses,
 * logo and currency names into static ApiUtils fields. startLoggingIn then encodes username and
 * password through a local page in the hidden WebView, waits for ApiUtils.PAYLOAD and posts it to
 * the inside address, falling back once to the outside address on a network failure. The returned
 * token goes to ApiUtils.KEY, the credentials and code go to the "data" preferences, and
 * MainActivity replaces this screen.
 */
package com.braledor.sas4_manager.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.kinda.alert.KAlertDialog;
import com.braledor.sas4_manager.Models.CodeDataModel;
import com.braledor.sas4_manager.Models.LoginModel;
import com.braledor.sas4_manager.NetworkService.APIService;
import com.braledor.sas4_manager.NetworkService.ApiUtils;
import com.braledor.sas4_manager.NetworkService.JsonEncoder;
import com.braledor.sas4_manager.NetworkService.PayloadBody;
import com.braledor.sas4_manager.NetworkService.WebAppInterface;
import com.braledor.sas4_manager.R;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Checks the customer code on the code server, then logs in with username and password and opens
 * MainActivity.
 */
public class LoginActivity extends AppCompatActivity {

    EditText txt_code, txt_username, txt_password;
    WebView web_encode;
    JsonEncoder jsonEncoder;
    /**
     * Reused across attempts; startLoggingIn clears it before adding username and password.
     */
    HashMap<String, String> playloadMap = new HashMap<>();

    /**
     * Copied from the fields on each button press, so the later callbacks use the values that
     * passed the empty check.
     */
    String username;
    String password;
    String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        txt_code = findViewById(R.id.txt_code);
        txt_username = findViewById(R.id.txt_username);
        txt_password = findViewById(R.id.txt_password);
        web_encode = findViewById(R.id.web_encode);

        //to encode the data
        web_encode.getSettings().setJavaScriptEnabled(true);
        web_encode.setWebChromeClient(new WebChromeClient());
        // The page's scripts can reach WebAppInterface under the name Android.
        web_encode.addJavascriptInterface(new WebAppInterface(this), "Android");

        //the code Splash got from the licence server
        if (getIntent().getStringExtra("code") != null) {
            txt_code.setText(getIntent().getStringExtra("code"));
        }

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields are required; if any is empty a toast is shown and nothing is
                // sent.
                if (TextUtils.isEmpty(txt_code.getText()) || TextUtils.isEmpty(txt_username.getText())
                        || TextUtils.isEmpty(txt_password.getText())) {
                    Toast.makeText(LoginActivity.this, getString(R.string.enter_all_data), Toast.LENGTH_SHORT).show();
                    return;
                }
                code = txt_code.getText().toString();
                username = txt_username.getText().toString();
                password = txt_password.getText().toString();
                getCodeData();
            }
        });
    }

    /**
     * Uses a fixed base address, unlike the later calls, which use the addresses this call
     * returns.
     */
    private void getCodeData() {
        APIService apiCode = new Retrofit.Builder()
                .baseUrl("http://codes.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(APIService.class);
        apiCode.getCodeData(code).enqueue(new Callback<CodeDataModel>() {
            @Override
            public void onResponse(Call<CodeDataModel> call, Response<CodeDataModel> response) {
                CodeDataModel model = response.body();
                // Both strings must match exactly; isSuccessful is tested first, so the body is
                // read only on a 2xx reply.
                if (response.isSuccessful() && model.getStatus().equals("200")
                        && model.getProfileStatus().equals("active")) {
                    // PORT is the value MainActivity.checkLicence compares with the licence
                    // server's id.
                    ApiUtils.PORT = model.getLicence();
                    ApiUtils.RECIVER_PACKAGE = model.getUserPackage();
                    // A missing or empty package falls back to the licence value.
                    if (ApiUtils.RECIVER_PACKAGE == null || ApiUtils.RECIVER_PACKAGE.equals("")) {
                        ApiUtils.RECIVER_PACKAGE = ApiUtils.PORT;
                    }
                    // Requests start on the inside address; post_the_data switches BASE_URL to the
                    // outside one if that fails.
                    ApiUtils.BASE_URL = model.getIpIn();
                    ApiUtils.BASE_URL_IN = model.getIpIn();
                    ApiUtils.BASE_URL_OUT = model.getIpOut();
                    ApiUtils.LOGO_LINK = model.getLogo();
                    // The currency name follows the app's language resource: "ar" picks the Arabic
                    // one, anything else the English one, while BASE_BOUND_EN always keeps the
                    // English one.
                    if (getString(R.string.language).equals("ar"))
                        ApiUtils.BASE_BOUND = model.getPoundAr();
                    else
                        ApiUtils.BASE_BOUND = model.getPoundEn();
                    ApiUtils.BASE_BOUND_EN = model.getPoundEn();

                    //a new code: MainActivity has to check the server's licence against it
                    MainActivity.LICENCE_CHECKED = false;
                    startLoggingIn();
                } else if (response.isSuccessful() && model.getStatus().equals("-1")) {
                    new KAlertDialog(LoginActivity.this, KAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.wrong_code_number))
                            .setContentText(model.getMessage()).show();
                } else {
                    new KAlertDialog(LoginActivity.this, KAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(getString(R.string.expired_code)).show();
                }
            }

            @Override
            public void onFailure(Call<CodeDataModel> call, Throwable t) {
                new KAlertDialog(LoginActivity.this, KAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(getString(R.string.couldnt_get_code)).show();
            }
        });
    }

    private void startLoggingIn() {
        playloadMap.clear();
        playloadMap.put("username", username);
        playloadMap.put("password", password);
        jsonEncoder = new JsonEncoder(playloadMap);
        getPlayload_and_post_Data();
    }

    private void getPlayload_and_post_Data() {
        // Cleared before the page loads so the poll cannot post an earlier request's payload.
        ApiUtils.PAYLOAD = null;
        web_encode.loadUrl("file:///android_asset/WWW/index2.html");
        web_encode.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // escape the JSON so it stays a single-quoted JavaScript string literal
                String json = jsonEncoder.getJson().replace("\\", "\\\\").replace("'", "\\'");
                web_encode.loadUrl("javascript:key('" + json + "')");
                // Polling starts only after key has been called on the loaded page.
                waitForPlayLoad();
            }
        });
    }

    private void waitForPlayLoad() {
        // Runs on the calling thread's looper and reschedules itself every 1000 ms while PAYLOAD
        // is null.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (ApiUtils.PAYLOAD == null) {
                    Log.d("Repeat In Login", "to get Playload");
                    waitForPlayLoad();
                } else {
                    post_the_data();
                }
            }
        }, 1000);
    }

    /**
     * Rebuilds Retrofit from the current BASE_URL on every call, which is what lets the retry in
     * onFailure reach the outside address.
     */
    private void post_the_data() {
        APIService api = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(APIService.class);
        // The login call carries no bearer header; the token it returns becomes the key for later
        // requests.
        api.getKey(new PayloadBody(ApiUtils.PAYLOAD)).enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                // An HTTP error shows wrong_data and, unlike a network failure, does not try the
                // outside address.
                if (!response.isSuccessful()) {
                    new KAlertDialog(LoginActivity.this, KAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(getString(R.string.wrong_data)).show();
                    return;
                }
                SaveDataAndStartMain(response.body().getToken());
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                //try again on the outside address
                if (!ApiUtils.BASE_URL.equals(ApiUtils.BASE_URL_OUT)) {
                    ApiUtils.BASE_URL = ApiUtils.BASE_URL_OUT;
                    post_the_data();
                } else {
                    new KAlertDialog(LoginActivity.this, KAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(getString(R.string.cant_login_inside_and_out)).show();
                }
            }
        });
    }

    /**
     * The token is kept only in memory in ApiUtils.KEY, while username, password and code are also
     * written to preferences.
     */
    private void SaveDataAndStartMain(String key) {
        //Splash reuses these on the next start
        SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
        editor.putString("username", username);
        // This key is spelled Password with a capital P; readers must use the same spelling.
        editor.putString("Password", password);
        editor.putString("code", code);
        editor.apply();

        ApiUtils.USERNAME = username;
        ApiUtils.PASSWORD = password;
        ApiUtils.KEY = key;

        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        // finish removes this screen so Back from MainActivity does not return here.
        finish();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // LOLLIPOP is API 21 and N_MR1 is API 25, so this covers 21 through 24; ANDing with the
        // inverted mask clears only the night bits and keeps the rest of uiMode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            // clear the night-mode bits on these versions
            overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
