/*
 * Looks up a refill card by its PIN and fills a result panel with its serial, series, value,
 * expiration and usage. checkCard hides any earlier result, loads a local page in the hidden
 * WebView and, when it finishes, passes the PIN JSON to the page's key function. waitForPlayLoad
 * re-checks ApiUtils.PAYLOAD every second and, once it is set, post_the_data sends it with the
 * bearer key. The panel is shown again only when the body status is 200 and it carries card data;
 * otherwise an error dialog appears.
 */
package com.braledor.sas4_manager.Activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.kinda.alert.KAlertDialog;
import com.braledor.sas4_manager.Models.Cards.CardsData;
import com.braledor.sas4_manager.Models.CheckCardModel;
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
 * Looks a card up by its PIN and shows its serial number, series, value, expiration and who used
 * it.
 */
public class CheckCardActivity extends AppCompatActivity {

    EditText txt_pin;
    Button btn_check;
    LinearLayout lay_result;
    /**
     * Result fields inside lay_result, overwritten on each successful lookup.
     */
    TextView txt_serial, txt_series, txt_value, txt_expiration, txt_used_by;

    ProgressDialog progressDialog;
    WebView webView;
    JsonEncoder jsonEncoder;
    /**
     * Reused per lookup; checkCard clears it so only the pin entry is sent.
     */
    HashMap<String, String> playloadMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_card);

        txt_pin = findViewById(R.id.txt_pin);
        btn_check = findViewById(R.id.btn_check);
        lay_result = findViewById(R.id.lay_result);
        txt_serial = findViewById(R.id.txt_serial);
        txt_series = findViewById(R.id.txt_series);
        txt_value = findViewById(R.id.txt_value);
        txt_expiration = findViewById(R.id.txt_expiration);
        txt_used_by = findViewById(R.id.txt_used_by);

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // The page's scripts can call WebAppInterface methods under the name Android.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.wait));
        progressDialog.setMessage(getString(R.string.getting_data));
        // Not cancelable, so the dialog stays until a callback of the request dismisses it.
        progressDialog.setCancelable(false);

        btn_check.setOnClickListener(v -> {
            // An empty PIN only shows a toast; no request starts.
            if (TextUtils.isEmpty(txt_pin.getText())) {
                Toast.makeText(this, R.string.print_enter_pin, Toast.LENGTH_SHORT).show();
            } else {
                checkCard(txt_pin.getText().toString());
            }
        });
    }

    /**
     * Has the local page encode {pin}, then posts it once ApiUtils.PAYLOAD is set.
     */
    private void checkCard(String pin) {
        progressDialog.show();
        // Hidden first so a failed lookup does not leave the previous card's details on screen.
        lay_result.setVisibility(View.GONE);
        playloadMap.clear();
        playloadMap.put("pin", pin);
        jsonEncoder = new JsonEncoder(playloadMap);
        // Reset before loading so the poll waits for this request's payload, not an older one.
        ApiUtils.PAYLOAD = null;
        webView.loadUrl("file:///android_asset/WWW/index2.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Passed as a quoted JavaScript string so a typed quote cannot break the call.
                webView.loadUrl("javascript:key(" + new Gson().toJson(jsonEncoder.getJson()) + ")");
                waitForPlayLoad();
            }
        });
    }

    private void waitForPlayLoad() {
        // Posted on the calling thread's looper, the UI thread here; while PAYLOAD is null it
        // reschedules itself every 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ApiUtils.PAYLOAD == null) {
                    Log.d("Repeat in Check Card", "to get Playload");
                    waitForPlayLoad();
                } else
                    post_the_data();
            }
        }, 1000);
    }

    private void post_the_data() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        APIService service = retrofit.create(APIService.class);

        // The bearer token comes from ApiUtils.KEY, which LoginActivity sets after login.
        Call<CheckCardModel> call = service.get_card_data(new PayloadBody(ApiUtils.PAYLOAD), "Bearer " + ApiUtils.KEY);

        call.enqueue(new Callback<CheckCardModel>() {
            @Override
            public void onResponse(Call<CheckCardModel> call, Response<CheckCardModel> response) {
                progressDialog.dismiss();
                // HTTP errors show Retrofit's message and leave the panel hidden.
                if (!response.isSuccessful()) {
                    KAlertDialog dialog = new KAlertDialog(CheckCardActivity.this, KAlertDialog.ERROR_TYPE);
                    dialog.setTitleText(getString(R.string.something_went_wrong));
                    dialog.setContentText(response.message());
                    dialog.show();
                    return;
                }
                CheckCardModel model = response.body();
                // No such card: the server's own message is shown.
                if (model.getStatus() != 200 || model.getData() == null) {
                    KAlertDialog dialog = new KAlertDialog(CheckCardActivity.this, KAlertDialog.ERROR_TYPE);
                    dialog.setTitleText(getString(R.string.something_went_wrong));
                    dialog.setContentText(model.getMessage());
                    dialog.show();
                    return;
                }
                CardsData card = model.getData();
                txt_serial.setText(card.getSerialnumber());
                txt_series.setText(card.getSeries());
                txt_value.setText(card.getValue());
                txt_expiration.setText(card.getExpiration());
                // Three cases: no usage time shows no_one; a usage time with user details shows
                // the username on one line and the time on the next; a time without details shows
                // the time alone.
                if (card.getUsedAt() == null) {
                    txt_used_by.setText(R.string.no_one);
                } else if (card.getUserDetails() != null) {
                    txt_used_by.setText(card.getUserDetails().getUsername() + "\n" + card.getUsedAt());
                } else {
                    txt_used_by.setText(card.getUsedAt());
                }
                // Reached only after every result field has been set, so the panel never mixes old
                // and new values.
                lay_result.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<CheckCardModel> call, Throwable t) {
                // Transport or parse failure: dismiss the progress dialog and show the exception
                // message, with the panel still hidden.
                progressDialog.dismiss();
                KAlertDialog dialog = new KAlertDialog(CheckCardActivity.this, KAlertDialog.ERROR_TYPE);
                dialog.setTitleText(getString(R.string.something_went_wrong));
                dialog.setContentText(t.getMessage());
                dialog.show();
            }
        });
    }
}
