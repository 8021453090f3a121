/*
 * Decides at launch whether a stored login can be reused or the user must go to LoginActivity.
 * onCreate reads the saved credentials and calls getLicence in both branches. The licence id
 * either opens LoginActivity, when no username is stored, or goes to getCodeData, whose response
 * fills static server settings in ApiUtils through startOperations. startLoggingIn then has a
 * WebView page encode the credentials, waitForPlayLoad polls ApiUtils.PAYLOAD once a second, and
 * post_the_data sends it, retrying once on the outside address, before SaveDataAndStartMain opens
 * MainActivity. Each handled failure ends on LoginActivity, except a mismatched licence, which
 * shuts the app down.
 */
package com.braledor.sas4_manager.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.kinda.alert.KAlertDialog;
import com.braledor.sas4_manager.Models.CodeDataModel;
import com.braledor.sas4_manager.Models.LicenceModel;
import com.braledor.sas4_manager.Models.LoginModel;
import com.braledor.sas4_manager.NetworkService.APIService;
import com.braledor.sas4_manager.NetworkService.ApiUtils;
import com.braledor.sas4_manager.NetworkService.ExitDialog;
import com.braledor.sas4_manager.NetworkService.JsonEncoder;
import com.braledor.sas4_manager.NetworkService.PayloadBody;
import com.braledor.sas4_manager.NetworkService.WebAppInterface;
import com.braledor.sas4_manager.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SplashActivity extends AppCompatActivity {


    /**
     * Shows the bundled logo, or the logo downloaded from the URL in the code data once
     * getCodeData succeeds.
     */
    ImageView imageView;

    /**
     * Rebuilt from playloadMap in startLoggingIn and read in onPageFinished, so it must be set
     * before the encoding page finishes loading.
     */
    JsonEncoder jsonEncoder;
    /**
     * Runs the local encoding page and receives the javascript:key(...) call built from
     * jsonEncoder.
     */
    WebView web_encode;
    /**
     * Reused across login attempts and cleared before each fill, so only the current username and
     * password are encoded.
     */
    HashMap<String, String> playloadMap = new HashMap<>();


    ProgressBar progress_splash;

    /**
     * Both stay null unless all three preference values were found; a null username sends
     * getLicence down the LoginActivity path.
     */
    String username;
    String password;
    String code;

    /**
     * Stays null if the package lookup fails, in which case the version label keeps its layout
     * text.
     */
    String currentVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        progress_splash = findViewById(R.id.progress_splash);
        web_encode = findViewById(R.id.web_encode);
        imageView = findViewById(R.id.imageView);

        //to encode the data
        web_encode.getSettings().setJavaScriptEnabled(true);
        // JavaScript must be enabled for the javascript:key(...) URL to run, and the object added
        // under the name Android is reachable from the page's scripts.
        web_encode.setWebChromeClient(new WebChromeClient());
        web_encode.addJavascriptInterface(new WebAppInterface(this), "Android");


        //to get app version and add it to tv
        try {
            currentVersion = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
            ((TextView)findViewById(R.id.txt_version)).setText(currentVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        //to check if you logged in or not(if true we will get: your username, password, code)
        //if you login before we have to reuse the same data
        SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);

        // Missing keys default to the string "null", so a stored value equal to "null" is treated
        // the same as a missing one.
        String usernameCheck = sharedPreferences.getString("username", "null");
        String passwordCheck = sharedPreferences.getString("Password", "null");
        code = sharedPreferences.getString("code", "null");

        // If any one of the three values is missing, all are treated as absent: username stays
        // null and getLicence will open LoginActivity.
        if (usernameCheck.equals("null") || passwordCheck.equals("null") || code.equals("null")) {
            //if false, these data were cleared
            // we should show the logo
            imageView.setImageResource(R.drawable.logo);
            getLicence();
        } else {
            // if true load the data
            username = usernameCheck;
            password = passwordCheck;

            //get licence to get the url of the logo
            getLicence();
        }

    }


    private void startLoggingIn() {
        // Requires username and password to be set, which holds here because getCodeData is only
        // reached when username is not null.
        playloadMap.clear();
        playloadMap.put("username", username);
        playloadMap.put("password", password);
        jsonEncoder = new JsonEncoder(playloadMap);
        getPlayload_and_post_Data();
    }


    /**
     * Fetches the per-licence settings; licence is the lid from getLicence minus 512, and it is
     * passed on to startOperations for the licence check.
     */
    private void getCodeData(long licence) {
        APIService apiCode;
        apiCode = new Retrofit.Builder()
                .baseUrl("http://codes.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(APIService.class);
        Call<CodeDataModel> codeCall = apiCode.getCodeData(String.valueOf(licence));

        codeCall.enqueue(new Callback<CodeDataModel>() {
            @Override
            public void onResponse(Call<CodeDataModel> call, final Response<CodeDataModel> response) {
                // An HTTP error shows the server message and falls back to LoginActivity without a
                // dialog.
                if (!response.isSuccessful()) {
                    Log.d("aaaaaaaaaaa", response.message());
                    Toast.makeText(SplashActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                    return;
                }

                final CodeDataModel dataModel = response.body();
                // The status is a string field inside the body, separate from the HTTP code
                // checked above.
                if (dataModel.getStatus().equals("200")) {
                    if (dataModel.getLogo() == null) {
                        imageView.setImageResource(R.drawable.logo);
                        startOperations(dataModel, licence);
                    } else {
                        // Keeps the logo URL in shared static state before the image is loaded.
                        ApiUtils.LOGO_LINK = dataModel.getLogo();

                        try {
                            // Both Picasso outcomes go on to startOperations, so a logo that fails
                            // to load only swaps in the bundled image and never blocks the login.
                            Picasso.get().load(dataModel.getLogo()).into(imageView, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    startOperations(dataModel, licence);
                                }

                                @Override
                                public void onError(Exception e) {
                                    imageView.setImageResource(R.drawable.logo);
                                    startOperations(dataModel, licence);
                                }
                            });
                        } catch (Exception ex) {
                            // Covers exceptions thrown synchronously by the load call itself, with
                            // the same fallback as onError.
                            imageView.setImageResource(R.drawable.logo);
                            startOperations(dataModel, licence);
                        }

                    }

                } else {
                    // All three listeners open LoginActivity and finish, so every way of leaving
                    // this dialog ends the splash screen, with the server's message as the text.
                    KAlertDialog pDialog = new KAlertDialog(SplashActivity.this, KAlertDialog.WARNING_TYPE);
                    pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                            finish();
                        }
                    });
                    pDialog.setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(KAlertDialog kAlertDialog) {
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                            finish();
                        }
                    });
                    pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                            finish();
                        }
                    });
                    pDialog.setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(dataModel.getMessage()).show();
                }


            }

            @Override
            public void onFailure(Call<CodeDataModel> call, Throwable t) {
                // Network or parsing failure of the code request; same dialog pattern, with a
                // fixed message instead of one from the server.
                KAlertDialog pDialog = new KAlertDialog(SplashActivity.this, KAlertDialog.WARNING_TYPE);
                pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        finish();
                    }
                });
                pDialog.setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(KAlertDialog kAlertDialog) {
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        finish();
                    }
                });
                pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        finish();
                    }
                });
                pDialog.setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(getString(R.string.couldnt_get_code)).show();


            }
        });


    }

    /**
     * Runs only for an active profile: it copies addresses and options from the code data into
     * ApiUtils, checks the licence, then starts the login.
     */
    private void startOperations(CodeDataModel dataModel, long licence) {

        if (dataModel.getProfileStatus().equals("active")) {
            // PORT holds the licence string returned by the server and is compared numerically
            // below.
            ApiUtils.PORT = dataModel.getLicence();

            // The check runs only for a positive licence; for zero or below it is skipped and
            // LICENCE_CHECKED is left unchanged.
            if (licence > 0) {
                //to check if this licence is the right one
                if (licence != Long.valueOf(ApiUtils.PORT)) {
                    // The error dialog stays on screen while finish1 waits five seconds before
                    // logging out and ending the process.
                    KAlertDialog pDialog = new KAlertDialog(SplashActivity.this, KAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText(getString(R.string.error))
                            .setContentText(getString(R.string.wrong_licence))
                            .show();
                    finish1();
                    return;
                } else {
                    //indicate to mainactivity that this licence is checked
                    MainActivity.LICENCE_CHECKED = true;
                }
            }

            ApiUtils.RECIVER_PACKAGE = dataModel.getUserPackage();
            // A missing or empty package value falls back to the licence string in PORT.
            if (ApiUtils.RECIVER_PACKAGE == null || ApiUtils.RECIVER_PACKAGE.equals("")) {
                ApiUtils.RECIVER_PACKAGE = ApiUtils.PORT;
            }
            // Login starts on the inside address; post_the_data may later switch BASE_URL to
            // BASE_URL_OUT.
            ApiUtils.BASE_URL = dataModel.getIpIn();
            ApiUtils.BASE_URL_IN = dataModel.getIpIn();
            ApiUtils.BASE_URL_OUT = dataModel.getIpOut();

            // The language string resource picks which pound text goes into BASE_BOUND;
            // BASE_BOUND_EN is the English one in both cases.
            if (getString(R.string.language).equals("ar")) {

                ApiUtils.BASE_BOUND = dataModel.getPoundAr();
                ApiUtils.BASE_BOUND_EN = dataModel.getPoundEn();

            } else {
                //if it is English set the same to all
                //Bound_en/ Bound_ar
                ApiUtils.BASE_BOUND = dataModel.getPoundEn();
                ApiUtils.BASE_BOUND_EN = dataModel.getPoundEn();
            }

            startLoggingIn();


        } else {

            // Any profile status other than "active" shows the expired-code message, and leaving
            // the dialog opens LoginActivity.
            KAlertDialog pDialog = new KAlertDialog(SplashActivity.this, KAlertDialog.WARNING_TYPE);
            pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                }
            });
            pDialog.setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(KAlertDialog kAlertDialog) {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                }
            });
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                }
            });
            pDialog.setTitleText(getString(R.string.something_went_wrong))
                    .setContentText(getString(R.string.expired_code)).show();

        }


    }


    /**
     * Starts the encoding round trip: load the page, pass the credentials JSON to its key
     * function, then wait for the payload.
     */
    private void getPlayload_and_post_Data() {
        // Cleared first so the polling loop cannot post a payload left over from an earlier
        // attempt.
        ApiUtils.PAYLOAD = null;
        web_encode.loadUrl("file:///android_asset/WWW/index2.html");
        // The client is attached on the same thread right after loadUrl, before the page can
        // report that it has finished.
        web_encode.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // JSONObject.quote turns the JSON into a JavaScript string literal, e.g.
                // {"username":"a"} becomes "{\"username\":\"a\"}", so quotes inside it cannot
                // break the call.
                web_encode.loadUrl("javascript:key(" + JSONObject.quote(jsonEncoder.getJson()) + ")");
                waitForPlayLoad();
            }
        });
    }

    /**
     * Polls once every 1000 ms, rescheduling itself until ApiUtils.PAYLOAD is non-null, with no
     * limit on the number of rounds.
     */
    private void waitForPlayLoad() {
        new Handler().postDelayed(new Runnable() {

            public void run() {
                // Stops polling once the activity is destroyed, so no request is sent after the
                // screen has gone.
                if (isDestroyed()) return;
                if (ApiUtils.PAYLOAD == null) {
                    Log.d("Repeat In Splash", "to get Playload");
                    waitForPlayLoad();
                } else {
                    //data encoded ready to be sent
                    post_the_data();
                }
            }

        }, 1000);
    }


    /**
     * Posts the encoded payload to the current BASE_URL; a successful reply carries the token
     * passed to SaveDataAndStartMain.
     */
    private void post_the_data() {
        APIService api;
        api = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(APIService.class);
        Call<LoginModel> mCall = api.getKey(new PayloadBody(ApiUtils.PAYLOAD));

        mCall.enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, final Response<LoginModel> response) {
                // The spinner is hidden on any reply, before the result is checked.
                progress_splash.setVisibility(View.INVISIBLE);
                // An HTTP error is taken as rejected credentials; confirming or dismissing the
                // dialog returns to LoginActivity.
                if (!response.isSuccessful()) {

                    KAlertDialog pDialog = new KAlertDialog(SplashActivity.this, KAlertDialog.WARNING_TYPE);
                    pDialog.setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(getString(R.string.wrong_data))
                            .setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(KAlertDialog kAlertDialog) {
                                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                    finish();
                                }
                            });
                    pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                            finish();
                        }
                    });
                    pDialog.show();

                } else {


                    final LoginModel loginData = response.body();

                    // Only the token is taken from the reply; the username and password come from
                    // the stored preferences.
                    SaveDataAndStartMain(loginData.getToken());

                }

            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                progress_splash.setVisibility(View.INVISIBLE);
                //try again on the outside address
                if (!ApiUtils.BASE_URL.equals(ApiUtils.BASE_URL_OUT)) {
                    ApiUtils.BASE_URL = ApiUtils.BASE_URL_OUT;
                    post_the_data();
                } else {
                    KAlertDialog pDialog = new KAlertDialog(SplashActivity.this, KAlertDialog.WARNING_TYPE);
                    pDialog.setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(getString(R.string.cant_login_inside_and_out))
                            .setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(KAlertDialog kAlertDialog) {
                                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                    finish();
                                }
                            });
                    pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                            finish();
                        }
                    });
                    pDialog.show();
                }

            }
        });
    }

    /**
     * Stores the credentials and token in static ApiUtils fields, which outlive this activity,
     * then replaces the splash with MainActivity.
     */
    private void SaveDataAndStartMain(final String key) {

        ApiUtils.USERNAME = username;
        ApiUtils.PASSWORD = password;
        ApiUtils.KEY = key;

        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }


    /**
     * First network step for every launch; any failure here opens LoginActivity with no code
     * attached.
     */
    private void getLicence(){
        APIService apiLicence;
        apiLicence = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_LICENCE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(APIService.class);
        Call<LicenceModel> mCall = apiLicence.getLicence();
        mCall.enqueue(new Callback<LicenceModel>() {
            @Override
            public void onResponse(Call<LicenceModel> call, Response<LicenceModel> response) {
                if (!response.isSuccessful()) {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                } else {
                    final LicenceModel licenceModel = response.body();
                    // username is null exactly when onCreate found a stored value missing.
                    if (username == null) {
                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                        // Hands the derived code to the login screen as a string, e.g. lid 1600
                        // gives "1088".
                        intent.putExtra("code", String.valueOf(licenceModel.getData().getLid() - 512));
                        startActivity(intent);
                        finish();
                    } else {
                        getCodeData(licenceModel.getData().getLid() - 512);
                    }
                }
            }

            @Override
            public void onFailure(Call<LicenceModel> call, Throwable t) {
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                finish();
            }
        });
    }


    /**
     * Closes the app five seconds after the wrong-licence dialog appears, so the message can be
     * read first.
     */
    private void finish1() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Logs out through ExitDialog before finishing, so the stored login does not
                // survive the shutdown.
                new ExitDialog(SplashActivity.this).logout();
                finish();


                // Ends the whole process, not just this activity, so no other screen stays open.
                System.exit(0);//terminate the app
            }
        }, 5000);
    }


    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // LOLLIPOP is API 21 and N_MR1 is API 25, so this covers API 21 through 24 only; the
        // override uses the day-mode resources there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            // clear the night-mode bits on these versions
            overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

}
