/*
 * Charges the subscriber whose id arrives in the "id" intent extra with a refill card PIN typed by
 * the manager. Charge builds a request map, loads a local page in the hidden WebView and, once the
 * page has finished, hands it the JSON through its key function. waitForPlayLoad then re-checks
 * every second until ApiUtils.PAYLOAD is non-null, and post_the_data sends that payload with the
 * bearer key from ApiUtils.KEY. On a body status of 200 the PIN field is cleared, the subscriber
 * is notified and a success dialog appears; any other outcome shows an error dialog.
 */
package com.braledor.sas4_manager.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kinda.alert.KAlertDialog;
import com.braledor.sas4_manager.Models.ChargeModel;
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

/**
 * Activates the subscriber given by the "id" extra with a refill card's PIN.
 */
public class ChargeActivity extends AppCompatActivity {

    EditText txt_pin;
    Button btn_charge, btn_change_package;
    WebView webView;
    ProgressDialog progressDialog;
    JsonEncoder jsonEncoder;
    /**
     * Subscriber id from the launching intent, null if the extra is absent; it is sent as user_id,
     * handed back to ProfilesActivity and used as the notification target.
     */
    String ID;
    /**
     * Reused for every charge, which is why Charge clears it before filling it.
     */
    HashMap<String, String> playloadMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        ID = getIntent().getStringExtra("id");
        txt_pin = findViewById(R.id.txt_pin);
        btn_charge = findViewById(R.id.btn_charge);
        btn_change_package = findViewById(R.id.btn_change_package);

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // The page's scripts can call WebAppInterface methods under the name Android.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.wait));
        progressDialog.setMessage(getString(R.string.sending_data));

        // An empty PIN field only shows a toast; no request is started.
        btn_charge.setOnClickListener(v -> {
            if (TextUtils.isEmpty(txt_pin.getText())) {
                Toast.makeText(this, R.string.users_enter_card_pin, Toast.LENGTH_SHORT).show();
            } else {
                Charge(txt_pin.getText().toString());
            }
        });

        // The package is changed first in ProfilesActivity, which comes back here with the id.
        btn_change_package.setOnClickListener(v -> {
            Intent intent = new Intent(this, ProfilesActivity.class);
            intent.putExtra("id", ID);
            intent.putExtra("charge", "true");
            startActivity(intent);
            finish();
        });
    }

    private void Charge(String pin) {
        progressDialog.show();
        playloadMap.clear();
        // Five string entries; comments holds the four-character text "null", not a Java null, and
        // money_collected holds the text "true".
        playloadMap.put("method", "card");
        playloadMap.put("pin", pin);
        playloadMap.put("user_id", ID);
        playloadMap.put("money_collected", "true");
        playloadMap.put("comments", "null");
        jsonEncoder = new JsonEncoder(playloadMap);
        // Cleared before the page loads so the wait loop cannot post a payload left over from an
        // earlier request.
        ApiUtils.PAYLOAD = null;
        webView.loadUrl("file:///android_asset/WWW/index2.html");
        // The PIN field takes digits only, so the JSON holds no quote that could end the literal.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs key(...) in the loaded page with the JSON in single quotes, and only then
                // starts polling, so the poll waits for this request's payload.
                webView.loadUrl("javascript:key(" + "'" + jsonEncoder.getJson() + "'" + ")");
                waitForPlayLoad();
            }
        });
    }

    private void waitForPlayLoad() {
        // Handler() binds to the calling thread's looper, the UI thread here, so each check and
        // post_the_data run there; the check repeats every 1000 ms for as long as ApiUtils.PAYLOAD
        // stays null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ApiUtils.PAYLOAD == null) {
                    Log.d("Repeat in Charge Card", "to get Playload");
                    waitForPlayLoad();
                } else
                    post_the_data();
            }
        }, 1000);
    }

    private void post_the_data() {
        // Lenient parsing lets Gson accept JSON that strict mode would reject when reading the
        // ChargeModel reply.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        APIService service = retrofit.create(APIService.class);

        // ApiUtils.KEY is the token LoginActivity stores after login; the payload string is
        // wrapped in PayloadBody as the request body.
        Call<ChargeModel> call = service.charge(new PayloadBody(ApiUtils.PAYLOAD), "Bearer " + ApiUtils.KEY);

        call.enqueue(new Callback<ChargeModel>() {
            @Override
            public void onResponse(Call<ChargeModel> call, Response<ChargeModel> response) {
                progressDialog.dismiss();
                // An HTTP error shows Retrofit's status message; the body's own status is read
                // only on a 2xx reply.
                if (!response.isSuccessful()) {
                    new KAlertDialog(ChargeActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message())
                            .show();
                    return;
                }
                ChargeModel body = response.body();
                // Success is decided by the status inside the body, not the HTTP code: a 2xx reply
                // whose body status is not 200 still ends in the error dialog with the server's
                // message.
                if (body.getStatus() == 200) {
                    txt_pin.setText("");
                    NotificationSender sender = new NotificationSender();
                    sender.setTitle_en("Service has been Activated");
                    sender.setTitle_ar("تم تجديد باقتك");
                    // Both messages name the manager from MainActivity.AUTH_MODEL, which
                    // MainActivity fills in getAuthData; English and Arabic texts are set
                    // separately and sent for the subscriber id.
                    sender.setMessage_en("Your service has been Activated with a card by " + MainActivity.AUTH_MODEL.getClient().getFirstname());
                    sender.setMessage_ar("تم تجديد باقتك بكارت بواسطة " + MainActivity.AUTH_MODEL.getClient().getFirstname());
                    sender.sendNotification(ID, ChargeActivity.this);

                    new KAlertDialog(ChargeActivity.this, KAlertDialog.SUCCESS_TYPE)
                            .setTitleText(getString(R.string.nice))
                            .setContentText(getString(R.string.service_activated))
                            .show();
                } else {
                    new KAlertDialog(ChargeActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(body.getMessage())
                            .show();
                }
            }

            @Override
            public void onFailure(Call<ChargeModel> call, Throwable t) {
                // Network or parse failure: the progress dialog is dismissed and the exception
                // message is shown.
                progressDialog.dismiss();
                new KAlertDialog(ChargeActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage())
                        .show();
            }
        });
    }
}
