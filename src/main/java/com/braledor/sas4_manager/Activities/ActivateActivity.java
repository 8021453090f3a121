/*
 * Shows a service's activation details for the user id passed in the intent, and lets the manager
 * activate that service by paying with balance or with reward points. onCreate fetches the
 * details, which fill the text views and set model. After a confirm dialog, either button calls
 * Charge with a method name. Charge builds a payload map, loads a local page in the WebView and
 * calls its key function; waitForPlayLoad then polls every second for ApiUtils.PAYLOAD, which
 * post_the_data sends to the charge endpoint. On status 200 the details are fetched again with
 * afterActivation set, and that fetch leads to the print-invoice prompt.
 */
package com.braledor.sas4_manager.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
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
import com.braledor.sas4_manager.Activities.Print.PrintActivity;
import com.braledor.sas4_manager.Models.ActivateDetailsModel;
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

public class ActivateActivity extends AppCompatActivity {

    /**
     * getActivateDetails fills all of these from model, except txt_current_points, which comes
     * from MainActivity.AUTH_MODEL.
     */
    TextView txt_reward_points, txt_balance, txt_service_name,
            txt_service_details, txt_required_balance, txt_required_points, txt_current_points;

    Button btn_active_balance, btn_active_points;


    /**
     * getActivateDetails creates a new dialog on every call, and Charge and post_the_data show and
     * dismiss that same dialog, so they always act on the one from the latest details fetch.
     */
    ProgressDialog progressDialog;
    /**
     * The local page runs here and produces ApiUtils.PAYLOAD from the JSON it is given; the
     * "Android" interface added below is the bridge the page can call back through.
     */
    WebView webView;
    JsonEncoder jsonEncoder;

    /**
     * The user id from the intent extra "id"; it is used in the details request, as the payload's
     * user_id, as the notification target and in the invoice text.
     */
    String ID;
    ActivateDetailsModel model;
    /**
     * Charge clears and refills this map on each charge, so it always holds the same five keys for
     * the latest request.
     */
    HashMap<String, String> playloadMap = new HashMap<>();

    /**
     * Only a successful charge sets this to true, and nothing resets it, so every later successful
     * details fetch in this activity also offers to print an invoice.
     */
    boolean afterActivation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate);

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
        // JavaScript has to be enabled for the javascript: URL in Charge and for the page's own
        // script to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        // ID must be read before getActivateDetails, because the details request is built from it.
        ID = getIntent().getStringExtra("id");

        getActivateDetails();

        // Reads the logged-in client's points from a static model, so MainActivity.AUTH_MODEL must
        // already be set when this activity starts.
        txt_current_points.setText(String.valueOf(MainActivity.AUTH_MODEL.getClient().getRewardPoints()));

        btn_active_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The -2 value is passed through to KAlertDialog unchanged. The charge starts only
                // from the confirm button; cancelling does nothing. Before the details load the
                // tap does nothing.
                if (model == null) return;
                KAlertDialog kAlertDialog1 = new KAlertDialog(ActivateActivity.this, -2);
                kAlertDialog1.setTitleText(getString(R.string.activate_service));
                // The required amount is appended exactly as the server returned it, after a
                // single space.
                kAlertDialog1.setContentText(getString(R.string.do_you_want_to_activate_and_pay) + " " + model.getData().getRequiredAmount());
                kAlertDialog1.setConfirmText(getString(R.string.active_service));
                kAlertDialog1.setCancelText(getString(R.string.no_thanks));
                kAlertDialog1.setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(KAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        Charge("credit");
                    }
                });
                kAlertDialog1.show();
            }
        });


        // Same confirm-then-charge flow as the balance button, but the dialog shows the point
        // count and the charge uses "reward_points".
        btn_active_points.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model == null) return;
                KAlertDialog kAlertDialog1 = new KAlertDialog(ActivateActivity.this, -2);
                kAlertDialog1.setTitleText(getString(R.string.activate_service));
                kAlertDialog1.setContentText(getString(R.string.do_you_want_to_activate_and_pay) + " " +
                        model.getData().getRequiredPoints() + " " + getString(R.string.point));
                kAlertDialog1.setConfirmText(getString(R.string.active_service));
                kAlertDialog1.setCancelText(getString(R.string.no_thanks));
                kAlertDialog1.setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(KAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        Charge("reward_points");
                    }
                });
                kAlertDialog1.show();
            }
        });

    }

    private void Charge(String topup_method) {
        try {
            // The dialog already exists from getActivateDetails; any exception thrown by show is
            // caught and ignored, so the charge still goes ahead.
            progressDialog.show();
        } catch (Exception e) {
            e.getMessage();
        }


        playloadMap.clear();
        playloadMap.put("method", topup_method);
        playloadMap.put("pin", "");
        playloadMap.put("user_id", ID);
        playloadMap.put("money_collected", "true");
        playloadMap.put("comments", "null");

        jsonEncoder = new JsonEncoder(playloadMap);
        // Resetting this makes waitForPlayLoad wait for the payload of this charge instead of
        // picking up one left over from an earlier charge.
        ApiUtils.PAYLOAD = null;
        webView.loadUrl("file:///android_asset/WWW/index2.html");

        // Each charge installs a new client in place of the old one; when the page finishes
        // loading, the client hands the JSON to the page and then starts polling.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The encoded payload map is passed to the page's key function as one
                // single-quoted string argument.
                webView.loadUrl("javascript:key(" + "'" + jsonEncoder.getJson() + "'" + ")");
                waitForPlayLoad();
            }
        });
    }

    /**
     * Each check runs on the main thread one second after it is scheduled, and a null PAYLOAD
     * schedules another check with no retry limit. Example: if the page sets PAYLOAD 2.5 s after
     * polling starts, the checks at 1 s and 2 s find null, and the check at 3 s posts the data
     * once.
     */
    private void waitForPlayLoad() {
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
        // The lenient Gson lets the converter read a charge response that is not strictly valid
        // JSON.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        APIService service = retrofit.create(APIService.class);

        // The page's payload is wrapped in a PayloadBody and sent with the bearer token from
        // ApiUtils.KEY.
        Call<ChargeModel> call = service.charge(new PayloadBody(ApiUtils.PAYLOAD), "Bearer " + ApiUtils.KEY);

        call.enqueue(new Callback<ChargeModel>() {
            @Override
            public void onResponse(Call<ChargeModel> call, Response<ChargeModel> response) {
                progressDialog.dismiss();
                // A non-2xx HTTP status shows the HTTP reason message and stops, so no refetch,
                // notification or invoice prompt follows.
                if (!response.isSuccessful()) {
                    KAlertDialog dialog = new KAlertDialog(ActivateActivity.this, KAlertDialog.ERROR_TYPE);
                    dialog.setTitleText(getString(R.string.something_went_wrong));
                    dialog.setContentText(response.message());
                    dialog.show();
                    return;
                }
                ChargeModel body = response.body();
                // A 2xx response still carries its own status field; only 200 counts as success,
                // and any other value is shown as the not-enough warning.
                long status_code = body.getStatus();
                if (status_code == 200) {
                    // The flag is set before the refetch so that the refetch's onResponse goes on
                    // to askForPrintingInvoice.
                    afterActivation = true;
                    getActivateDetails();
                    //Notification
                    NotificationSender sender = new NotificationSender();
                    sender.setTitle_en("Service hs been Activated");
                    sender.setTitle_ar("تم تجديد باقتك");
                    // getActivateDetails only enqueues its request, so model here still holds the
                    // details from before the charge when the English and Arabic messages are
                    // built.
                    sender.setMessage_en(model.getData().getProfileName() + " have been Activated  by " + MainActivity.AUTH_MODEL.getClient().getFirstname());
                    sender.setMessage_ar("تم تجديد باقة " + model.getData().getProfileName() + " بواسطة " + MainActivity.AUTH_MODEL.getClient().getFirstname());
                    // The notification is addressed to the activated user's id.
                    sender.sendNotification(ID, ActivateActivity.this);

                    //alert

                    KAlertDialog successDialog = new KAlertDialog(ActivateActivity.this, KAlertDialog.SUCCESS_TYPE);
                    successDialog.setTitleText(getString(R.string.nice)).setContentText(getString(R.string.service_activated));
                    successDialog.show();

                } else {
                    KAlertDialog dialog = new KAlertDialog(ActivateActivity.this, KAlertDialog.WARNING_TYPE);
                    dialog.setTitleText(getString(R.string.something_went_wrong));
                    dialog.setContentText(getString(R.string.not_enough));
                    dialog.show();
                }
                return;
            }

            @Override
            public void onFailure(Call<ChargeModel> call, Throwable t) {
                progressDialog.dismiss();
                KAlertDialog dialog = new KAlertDialog(ActivateActivity.this, KAlertDialog.ERROR_TYPE);
                dialog.setTitleText(getString(R.string.something_went_wrong));
                dialog.setContentText(t.getMessage());
                dialog.show();
                Log.d("Errorrr", String.valueOf(t.getMessage()));

            }
        });

    }

    /**
     * This runs after the refetch has replaced model, so the invoice uses the details returned
     * after activation.
     */
    private void askForPrintingInvoice() {
        KAlertDialog dialog = new KAlertDialog(ActivateActivity.this, -2);
        dialog.setTitleText(getString(R.string.print_activate_invoice));
        dialog.setContentText(getString(R.string.do_you_want_to_print_invoice));
        dialog.setConfirmText(getString(R.string.print));
        dialog.setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(KAlertDialog sweetAlertDialog) {
                Intent print = new Intent(ActivateActivity.this, PrintActivity.class);
                // The fields are separated by underscore rules, and each space in the expiration
                // becomes a line break, so a value like "A B" prints as two lines; a row of
                // asterisks ends the text.
                String invoice =
                        "______________\n\n" +
                                "ID" + "\n" + ID +
                                "\n______________\n\n" +
                                "Operation" + "\n" + "Active Profile" +
                                "\n______________\n\n" +
                                "Expiration" + "\n" + model.getData().getUserExpiration().replace(" ","\n") +
                                "\n______________\n\n" +
                                "Price" + "\n" + model.getData().getRequiredAmount() +
                                "\n\n\n****************\n\n\n";

                print.putExtra("invoice", invoice);
                startActivity(print);
                sweetAlertDialog.dismiss();
            }
        });
        dialog.setCancelText(getString(R.string.no_thanks));
        dialog.setCancelClickListener(new KAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(KAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        });
        dialog.show();

    }

    private void getActivateDetails() {
        // A new dialog replaces the old reference on every call, including the refetch after a
        // successful charge.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.wait));
        progressDialog.setMessage(getString(R.string.getting_data));
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();

        // This request uses the default Gson converter, unlike the lenient one in post_the_data.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        APIService service = retrofit.create(APIService.class);

        Call<ActivateDetailsModel> call = service.get_activate_data("Bearer " + ApiUtils.KEY, ID);

        call.enqueue(new Callback<ActivateDetailsModel>() {
            @Override
            public void onResponse(Call<ActivateDetailsModel> call, Response<ActivateDetailsModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    KAlertDialog dialog = new KAlertDialog(ActivateActivity.this, KAlertDialog.ERROR_TYPE);
                    dialog.setTitleText(getString(R.string.something_went_wrong));
                    dialog.setContentText(response.message());
                    dialog.show();
                    return;
                }
                // model stays null until this succeeds, so either activate button does nothing
                // before then.
                model = response.body();
                txt_balance.setText(model.getData().getManagerBalance());
                txt_required_balance.setText(model.getData().getRequiredAmount());
                txt_required_points.setText(String.valueOf(model.getData().getRequiredPoints()));
                txt_reward_points.setText(String.valueOf(model.getData().getRewardPoints()));
                txt_service_name.setText(model.getData().getProfileName());
                txt_service_details.setText(model.getData().getProfileDescription());
                if (afterActivation) {
                    askForPrintingInvoice();
                }
                return;
            }

            @Override
            public void onFailure(Call<ActivateDetailsModel> call, Throwable t) {
                progressDialog.dismiss();
                KAlertDialog dialog = new KAlertDialog(ActivateActivity.this, KAlertDialog.ERROR_TYPE);
                dialog.setTitleText(getString(R.string.something_went_wrong));
                dialog.setContentText(t.getMessage());
                dialog.show();
            }
        });
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // The night-mode bits are cleared only on API levels 21 through 24 (from LOLLIPOP up to
        // but not including N_MR1), so on those versions the configuration always resolves as not
        // night; on other versions it passes through unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            overrideConfiguration.uiMode = overrideConfiguration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
