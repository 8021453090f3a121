/*
 * Lets the operator move balance to the user whose id arrives in the intent, using one of eight
 * fixed amounts or a typed one. On start it fetches the operator's and the user's balances. After
 * the user confirms, it encodes the transfer as JSON and loads a local HTML page in a WebView. It
 * then passes the JSON to the page's key() function and polls the static ApiUtils.PAYLOAD once a
 * second. When that value appears, it is posted to the send_money endpoint. A success refreshes
 * both balances, notifies the recipient and offers to print an invoice.
 */
package com.braledor.sas4_manager.Activities;

import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kinda.alert.KAlertDialog;
import com.braledor.sas4_manager.Activities.Print.PrintActivity;
import com.braledor.sas4_manager.Models.AuthModel;
import com.braledor.sas4_manager.Models.ChargeModel;
import com.braledor.sas4_manager.Models.UserModel;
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

public class SendMoneyActivity extends AppCompatActivity {
    /**
     * Read once in onCreate and never changed; every request, dialog, notification and invoice
     * targets this id. If the intent lacks the "id" extra it is null, and the string
     * concatenations show it as the text null.
     */
    String ID;
    LinearLayout lay_manual;
    EditText txt_amount;
    Button btn_send;
    CardView card_manual;
    TextView txt_p1,txt_p2,txt_p3,txt_p4,txt_p5,txt_p6,txt_p7,txt_p8;
    CardView card_2;
    CardView card_5;
    CardView card_10;
    CardView card_20;
    CardView card_30;
    CardView card_50;
    CardView card_100;
    CardView card_200;
    WebView webView;
    /**
     * Cleared and refilled by chargeNow for every transfer with exactly three entries, amount,
     * user_id and comments, just before being encoded.
     */
    HashMap<String,String> playloadMap = new HashMap<>();
    /** Seconds this transfer has waited for the page's payload; the wait gives up after ten. */
    int payloadWait;
    /**
     * Kept as a field so the onPageFinished callback installed by the latest chargeNow call
     * encodes that call's map.
     */
    JsonEncoder jsonEncoder;
    /**
     * Replaced by a fresh instance each time a transfer is confirmed; waitForPlayLoad's timeout
     * and both post_the_data callbacks dismiss whichever instance the field holds at that moment.
     */
    KAlertDialog pDialog;
    Toolbar toolbar;
    UserModel userDataModel;
    TextView userBalance;
    TextView myBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_money);
        ID = getIntent().getStringExtra("id");
        lay_manual = findViewById(R.id.lay_manual);
        txt_amount = findViewById(R.id.txt_amount);
        btn_send = findViewById(R.id.btn_send);
        card_manual = findViewById(R.id.card_manual);
        txt_p1 = findViewById(R.id.txt_p1);
        txt_p2 = findViewById(R.id.txt_p2);
        txt_p3 = findViewById(R.id.txt_p3);
        txt_p4 = findViewById(R.id.txt_p4);
        txt_p5 = findViewById(R.id.txt_p5);
        txt_p6 = findViewById(R.id.txt_p6);
        txt_p7 = findViewById(R.id.txt_p7);
        txt_p8 = findViewById(R.id.txt_p8);
        // All eight price labels show the same currency text from ApiUtils.BASE_BOUND.
        txt_p1.setText(ApiUtils.BASE_BOUND);
        txt_p2.setText(ApiUtils.BASE_BOUND);
        txt_p3.setText(ApiUtils.BASE_BOUND);
        txt_p4.setText(ApiUtils.BASE_BOUND);
        txt_p5.setText(ApiUtils.BASE_BOUND);
        txt_p6.setText(ApiUtils.BASE_BOUND);
        txt_p7.setText(ApiUtils.BASE_BOUND);
        txt_p8.setText(ApiUtils.BASE_BOUND);
        card_2 = findViewById(R.id.card_2);
        card_5 = findViewById(R.id.card_5);
        card_10 = findViewById(R.id.card_10);
        card_20 = findViewById(R.id.card_20);
        card_30 = findViewById(R.id.card_30);
        card_50 = findViewById(R.id.card_50);
        card_100 = findViewById(R.id.card_100);
        card_200 = findViewById(R.id.card_200);
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript has to be on because chargeNow drives the page through a javascript: URL
        // calling key(). The page also gets this activity wrapped in WebAppInterface under the
        // name Android.
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        userBalance = findViewById(R.id.userBalance);
        myBalance = findViewById(R.id.myBalance);
        toolbar = findViewById(R.id.toolbar2);
        toolbar.setTitle(getString(R.string.send_to_id)+ ID);
        // Each card passes its fixed amount as a string straight to send_money; this class never
        // parses the amount as a number.
        card_2.setOnClickListener((view -> {
            send_money("2");
        }));

        card_5.setOnClickListener((view -> {
            send_money("5");
        }));

        card_10.setOnClickListener((view -> {
            send_money("10");
        }));

        card_20.setOnClickListener((view -> {
            send_money("20");
        }));

        card_30.setOnClickListener((view -> {
            send_money("30");
        }));

        card_50.setOnClickListener((view -> {
            send_money("50");
        }));

        card_100.setOnClickListener((view -> {
            send_money("100");
        }));

        card_200.setOnClickListener((view -> {
            send_money("200");
        }));

        pDialog = new KAlertDialog(this, KAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading));
        pDialog.setCancelable(false);

        // Toggles the manual-amount panel between GONE and VISIBLE on each tap of the manual card.
        card_manual.setOnClickListener((view -> {
            if (lay_manual.getVisibility() == View.GONE) {
                lay_manual.setVisibility(View.VISIBLE);
            } else {
                lay_manual.setVisibility(View.GONE);
            }
        }));

        btn_send.setOnClickListener((view -> {
            // Only an empty field is rejected here; any other text is passed to send_money exactly
            // as typed.
            if (TextUtils.isEmpty(txt_amount.getText())){
                Toast.makeText(this, R.string.enter_amount, Toast.LENGTH_SHORT).show();
            }else {
                send_money(txt_amount.getText().toString());
            }

        }));

        // Both requests run asynchronously and fill separate labels, so they may complete in
        // either order.
        get_aut_data();
        get_user_data();

    }

    /**
     * Builds a new Retrofit client per call and authorises with "Bearer " plus ApiUtils.KEY to
     * fetch the user named by ID. On success the body is kept and its balance is shown with the
     * currency suffix. For example, a balance of "150" becomes "150 " followed by BASE_BOUND.
     */
    private void get_user_data() {
        new retrofit2.Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIService.class)
                .get_user_personal_data("Bearer " + ApiUtils.KEY, ID)
                .enqueue(new retrofit2.Callback<UserModel>() {
                    @Override
                    public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                        // A non-2xx reply shows the HTTP reason phrase and leaves the balance
                        // label as it was.
                        if (!response.isSuccessful()) {
                            new KAlertDialog(SendMoneyActivity.this, KAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.something_went_wrong))
                                    .setContentText(response.message())
                                    .show();
                            return;
                        }
                        userDataModel = response.body();
                        // TextUtils.isEmpty is true for both null and "", so a missing balance is
                        // shown as zero instead of the text null.
                        if (TextUtils.isEmpty(userDataModel.getData().getBalance())) {
                            userBalance.setText("٠ " + ApiUtils.BASE_BOUND);
                        } else {
                            userBalance.setText(userDataModel.getData().getBalance() + " " + ApiUtils.BASE_BOUND);
                        }
                    }

                    @Override
                    public void onFailure(Call<UserModel> call, Throwable t) {
                        new KAlertDialog(SendMoneyActivity.this, KAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.something_went_wrong))
                                .setContentText(t.getMessage())
                                .show();
                    }
                });

    }

    /**
     * Only asks for confirmation, with a message built from the amount, currency and ID. Nothing
     * is sent unless the confirm button is tapped; cancel just closes the dialog.
     */
    private void send_money(String value) {
        new KAlertDialog(this, KAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.send_money1))
                .setContentText(getString(R.string.you_will_send) + value + " " + ApiUtils.BASE_BOUND + getString(R.string.to_user_id) + ID + getString(R.string.are_you_sure))
                .setConfirmText(getString(R.string.yes_iam_sure))
                .setCancelText(getString(R.string.cancel))
                .setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(KAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        // Assigning the field here means the later dismiss calls in
                        // waitForPlayLoad and post_the_data close this spinner.
                        pDialog = new KAlertDialog(SendMoneyActivity.this,KAlertDialog.PROGRESS_TYPE);
                        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                        pDialog.setTitleText(getString(R.string.loading));
                        pDialog.setCancelable(false);
                        pDialog.show();
                        chargeNow(value);
                    }
                })
                .show();
    }

    /**
     * Resets ApiUtils.PAYLOAD to null and payloadWait to 0 before loading the page. The poll
     * therefore waits for a payload produced after this call, and it gets the full ten checks.
     * Each call installs a new WebViewClient whose onPageFinished captures this call's value.
     */
    private void chargeNow(String value) {
        pDialog.show();
        playloadMap.clear();
        playloadMap.put("amount", value);
        playloadMap.put("user_id", ID);
        // The literal four-letter string null is sent, not a JSON null.
        playloadMap.put("comments", "null");
        jsonEncoder = new JsonEncoder(playloadMap);
        ApiUtils.PAYLOAD = null;
        payloadWait = 0;
        webView.loadUrl("file:///android_asset/WWW/index2.html");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Once the local page has loaded, its key() function is called with the encoded
                // transfer as a JavaScript string argument. The one-second polling for the payload
                // then starts.
                webView.loadUrl("javascript:key(" + toJsStringLiteral(jsonEncoder.getJson()) + ")");
                waitForPlayLoad(value);
            }
        });
    }

    private static String toJsStringLiteral(String text) {
        return new Gson().toJson(text).replace("%", "\\u0025");
    }

    /**
     * Checks every 1000 ms on the main thread and reschedules itself until ApiUtils.PAYLOAD
     * becomes non-null. Nothing in this class assigns it; if it is still unset after ten checks,
     * the wait ends with an error and the progress dialog goes.
     */
    private void waitForPlayLoad(String value) {
        // Called from onPageFinished on the main thread, so this Handler binds to the main looper
        // and run() may touch the dialogs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // payloadWait is pre-incremented only while PAYLOAD is still null. The first null
                // check sets it to 1 and reschedules. On the tenth null check it becomes 10, which
                // fails the test, so the second branch reports the error. A payload seen on any
                // check goes straight to post_the_data without touching the counter.
                if (ApiUtils.PAYLOAD == null && ++payloadWait < 10) {
                    Log.d("Repeat in Charge Card", "to get Playload");
                    waitForPlayLoad(value);
                } else if (ApiUtils.PAYLOAD == null) {
                    pDialog.dismiss();
                    new KAlertDialog(SendMoneyActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .show();
                } else {
                    post_the_data(value);
                }
            }
        },1000);

    }

    /**
     * Reads ApiUtils.PAYLOAD at call time and wraps it in a PayloadBody for the request. The
     * lenient Gson lets the converter accept loosely formed JSON in the response.
     */
    private void post_the_data(String value) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(APIService.class)
                .send_money(new PayloadBody(ApiUtils.PAYLOAD),"Bearer " + ApiUtils.KEY)
                .enqueue(new Callback<ChargeModel>() {
                    @Override
                    public void onResponse(Call<ChargeModel> call, Response<ChargeModel> response) {
                        // The spinner is closed before the response is examined, so every outcome
                        // below starts with it gone.
                        pDialog.dismiss();
                        if (!response.isSuccessful()) {
                            new KAlertDialog(SendMoneyActivity.this, KAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.something_went_wrong))
                                    .setContentText(response.message())
                                    .show();
                            return;
                        }
                        ChargeModel chargeModel = response.body();
                        // This message is checked before the status, so an insufficient-balance
                        // reply always shows the no_money warning whatever its status code.
                        if (chargeModel.getMessage().equals("rsp_insufficient_balance")){
                            new KAlertDialog(SendMoneyActivity.this, KAlertDialog.WARNING_TYPE)
                                    .setTitleText(getString(R.string.something_went_wrong))
                                    .setContentText(getString(R.string.no_money))
                                    .show();
                        }else if (chargeModel.getStatus() == 200) {
                            //success for sending money
                            KAlertDialog pDialog = new KAlertDialog(SendMoneyActivity.this, KAlertDialog.SUCCESS_TYPE);
                            // This local pDialog shadows the field, so the success dialog leaves
                            // the progress-dialog field untouched. The invoice prompt is tied to
                            // this dialog's dismissal, so the print question appears only after
                            // the user closes it.
                            pDialog.setTitleText(getString(R.string.nice))
                                    .setContentText(getString(R.string.successfull_sent_money));
                            pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    askForPrintingInvoice(value);
                                }
                            });
                            pDialog.show();
                            // Both balances are fetched again so the labels reflect the transfer.
                            get_aut_data();
                            get_user_data();

                            NotificationSender notificationSender = new NotificationSender();
                            notificationSender.setTitle_en("Received Balance");
                            notificationSender.setTitle_ar("تم اسلام رصيد");
                            // The sender's first name comes from MainActivity.AUTH_MODEL as it
                            // stands now; the get_aut_data call just above is asynchronous and may
                            // not have replaced the model yet.
                            notificationSender.setMessage_en("You have just received " + value + " £ From " + MainActivity.AUTH_MODEL.getClient().getFirstname());
                            notificationSender.setMessage_ar("تم استلام رصيد بقيمة " + value + " جنيه من  " + MainActivity.AUTH_MODEL.getClient().getFirstname());
                            // Addressed to the recipient's ID with English and Arabic titles and
                            // messages, each message carrying the transferred amount.
                            notificationSender.sendNotification(ID,SendMoneyActivity.this);
                        } else {
                            // Any other status shows the server's error text from geterror() as a
                            // warning.
                            new KAlertDialog(SendMoneyActivity.this, KAlertDialog.WARNING_TYPE)
                                    .setTitleText(getString(R.string.something_went_wrong))
                                    .setContentText(chargeModel.geterror())
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ChargeModel> call, Throwable t) {
                        // A network or conversion failure closes the spinner and shows the
                        // throwable's message; the message is also logged.
                        pDialog.dismiss();
                        new KAlertDialog(SendMoneyActivity.this, KAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.something_went_wrong))
                                .setContentText(t.getMessage())
                                .show();
                        Log.d("Errorrr", String.valueOf(t.getMessage()));
                    }
                });

    }
    /**
     * Fetches the operator's own account with the same bearer key. The result is stored in the
     * static MainActivity.AUTH_MODEL, which post_the_data later reads for the sender's name. The
     * client balance goes into myBalance, with zero shown when it is null or empty.
     */
    private void get_aut_data() {
        new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIService.class)
                .getAuth("Bearer " + ApiUtils.KEY)
                .enqueue(new Callback<AuthModel>() {
                    @Override
                    public void onResponse(Call<AuthModel> call, Response<AuthModel> response) {
                        if (!response.isSuccessful()) {
                            new KAlertDialog(SendMoneyActivity.this, KAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.something_went_wrong))
                                    .setContentText(response.message())
                                    .show();
                            return;
                        }
                        // Overwrites the shared static model, so any code that reads
                        // MainActivity.AUTH_MODEL sees this latest response.
                        MainActivity.AUTH_MODEL = response.body();
                        if (TextUtils.isEmpty(MainActivity.AUTH_MODEL.getClient().getBalance())) {
                            myBalance.setText("٠ " + ApiUtils.BASE_BOUND);
                        } else {
                            myBalance.setText(MainActivity.AUTH_MODEL.getClient().getBalance() + " " + ApiUtils.BASE_BOUND);
                        }
                    }

                    @Override
                    public void onFailure(Call<AuthModel> call, Throwable t) {
                        new KAlertDialog(SendMoneyActivity.this, KAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.something_went_wrong))
                                .setContentText(t.getMessage())
                                .show();
                    }
                });
    }

    /**
     * Offers to print a receipt for the completed transfer. Confirm builds a plain-text invoice,
     * hands it to PrintActivity as the "invoice" extra, and then closes the dialog. Cancel only
     * closes the dialog.
     */
    private void askForPrintingInvoice(String amountTransfer) {
        KAlertDialog sDialog = new KAlertDialog(this, -2);
        sDialog.setTitleText(getString(R.string.print_activate_invoice));
        sDialog.setContentText(getString(R.string.do_you_want_to_print_invoice));

        sDialog.setConfirmText(getString(R.string.print));
        sDialog.setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(KAlertDialog sDialog) {
                Intent i = new Intent(SendMoneyActivity.this, PrintActivity.class);
                // With ID "42" and amount "10", the body lists ID then 42, Operation then Money
                // Transfer, and Received Money then "10 " followed by BASE_BOUND_EN. Separator
                // lines and trailing blank lines frame each section.
                String body = "______________\n\n" +
                        "ID\n" +
                        ID +
                        "\n" +
                        "______________\n\n" +
                        "Operation\n" +
                        "Money Transfer" +
                        "\n" +
                        "______________\n\n" +
                        "Received Money\n" +
                        amountTransfer + " " + ApiUtils.BASE_BOUND_EN + "\n\n" +
                        "\n" +
                        "****************" +
                        "\n" +
                        "\n" +
                        "\n";

                i.putExtra("invoice", body);
                startActivity(i);
                sDialog.dismiss();
            }
        });

        sDialog.setCancelText(getString(R.string.no_thanks));
        sDialog.setCancelClickListener(new KAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(KAlertDialog sDialog) {
                sDialog.dismiss();
            }
        });
        sDialog.show();
    }
    /**
     * On API levels 21 through 24 (LOLLIPOP up to but not including N_MR1), the night-mode bits
     * are cleared from the override before it reaches super. Other versions pass the configuration
     * through unchanged.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
