/*
 * Shows the running state of twelve server services as coloured cards and lets the user start,
 * stop or restart one service or all of them. getData fetches the status with the stored bearer
 * key, and setCarsColors paints each card green or red. A single action runs from a view tag "1"
 * to "12" through play_service, stop_service or restart_service into service_start. There a local
 * page in the WebView turns the service name into ApiUtils.PAYLOAD, and post_to_System_Service
 * sends it. The all-services actions share i, operAll and WorkingOnAll: each response callback
 * advances i and re-enters the matching *All method until service 12 is handled, then refreshes
 * the status.
 */
package com.braledor.sas4_manager.Activities;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kinda.alert.KAlertDialog;
import com.braledor.sas4_manager.Models.ChargeModel;
import com.braledor.sas4_manager.Models.SyestemStatusModel;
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

public class SystemServiceActivity extends AppCompatActivity
{

    /**
     * card_1 to card_12 follow the same service order as the tag switches and setCarsColors, so
     * card_1 is freeradius and card_12 is sas_sms.
     */
    CardView card_1;
    CardView card_2;
    CardView card_3;
    CardView card_4;
    CardView card_5;
    CardView card_6;
    CardView card_7;
    CardView card_8;
    CardView card_9;
    CardView card_10;
    CardView card_11;
    CardView card_12;

    KAlertDialog pDialog;

    WebView webView;
    JsonEncoder jsonEncoder;
    /**
     * Reused for every request; service_start clears it first, so the encoded JSON carries only
     * the "name" key of the current service.
     */
    HashMap<String, String> playloadMap = new HashMap<>();
    ProgressDialog progressDialog;

    /**
     * True only while an all-services run is in progress; the response callbacks read it to decide
     * whether to move on to the next service.
     */
    boolean WorkingOnAll = false;
    /**
     * One-based position of the next service in an all-services run, kept between 1 and 12 by the
     * callbacks and written into the view tag by the *All methods.
     */
    int i = 1;
    /**
     * Names which *All method the callbacks re-enter; it is "start", "stop" or "restart" during a
     * run and empty otherwise.
     */
    String operAll = "";

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_service);

        // Shared by every getData call: shown at the start of each status refresh and dismissed by
        // both of its callbacks.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.wait));
        progressDialog.setMessage(getString(R.string.getting_data));

        toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.system_service_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                if (item.getItemId() == R.id.start_all)
                {
                    // The toolbar itself is passed as the View, so its tag carries the run
                    // position from one service to the next.
                    startAll(toolbar);
                } else if (item.getItemId() == R.id.stop_all)
                {
                    stopAll(toolbar);
                } else if (item.getItemId() == R.id.restart_all)
                {
                    restartAll(toolbar);
                }
                return false;
            }
        });

        card_1 = findViewById(R.id.card_1);

        card_2 = findViewById(R.id.card_2);

        card_3 = findViewById(R.id.card_3);

        card_4 = findViewById(R.id.card_4);

        card_5 = findViewById(R.id.card_5);

        card_6 = findViewById(R.id.card_6);

        card_7 = findViewById(R.id.card_7);

        card_8 = findViewById(R.id.card_8);

        card_9 = findViewById(R.id.card_9);

        card_10 = findViewById(R.id.card_10);

        card_11 = findViewById(R.id.card_11);

        card_12 = findViewById(R.id.card_12);


        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // The page script reports the encrypted payload through this "Android" bridge;
        // waitForPlayLoad relies on it setting ApiUtils.PAYLOAD.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");

        // Initial status fetch so the cards are coloured as soon as the screen opens.
        getData();

    }


    /**
     * Tags the view with the current position i and hands it to play_service, so the switch there
     * picks service i. For example, with i = 3 the tag is "3" and sas_systemmanager is started.
     * The response callbacks call this again after incrementing i, which is how the run walks
     * through all twelve services.
     */
    public void startAll(View view)
    {
        view.setTag(String.valueOf(i));
        WorkingOnAll = true;
        operAll = "start";
        play_service(view);
    }

    /**
     * Same as startAll but routes through restart_service; it is re-entered by the callbacks while
     * operAll is "restart".
     */
    public void restartAll(View view)
    {
        view.setTag(String.valueOf(i));
        WorkingOnAll = true;
        operAll = "restart";
        restart_service(view);
    }

    /**
     * Same as startAll but routes through stop_service; it is re-entered by the callbacks while
     * operAll is "stop".
     */
    public void stopAll(View view)
    {
        view.setTag(String.valueOf(i));
        WorkingOnAll = true;
        operAll = "stop";
        stop_service(view);
    }


    /**
     * Maps the view tag to a service name and starts it. A tag outside "1" to "12" sends no
     * request; it clears the run state and refreshes the status instead.
     */
    public void play_service(View view)
    {
        switch (view.getTag().toString())
        {
            case "1":
                service_start("freeradius", "start");
                break;
            case "2":
                service_start("sas_poller", "start");
                break;
            case "3":
                service_start("sas_systemmanager", "start");
                break;
            case "4":
                service_start("sas_trafficaccounting", "start");
                break;
            case "5":
                service_start("sas_track", "start");
                break;
            case "6":
                service_start("sas_policymanager", "start");
                break;
            case "7":
                service_start("sas_cardsgenerator", "start");
                break;
            case "8":
                service_start("sas_updatemanager", "start");
                break;
            case "9":
                service_start("sas_mailpoller", "start");
                break;
            case "10":
                service_start("sas_crontab", "start");
                break;
            case "11":
                service_start("sas_dispoller", "start");
                break;
            case "12":
                service_start("sas_sms", "start");
                break;
            default:
                i = 0;
                operAll = "";
                WorkingOnAll = false;
                getData();
                break;
        }
    }

    /**
     * Shows a progress dialog, then has the local page encode the service name. The poll started
     * from onPageFinished hands the result to post_to_System_Service.
     */
    private void service_start(String name, String oper)
    {
        // Each call makes a new progress dialog and stores it in pDialog; the response callbacks
        // dismiss whichever one is stored at that moment.
        pDialog = new KAlertDialog(this, KAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(oper + "  " + name);
        pDialog.setCancelable(false);
        pDialog.show();

        playloadMap.clear();
        playloadMap.put("name", name);

        // onPageFinished reads this field when the page has loaded, so it must hold the encoder
        // for the current service at that point.
        jsonEncoder = new JsonEncoder(playloadMap);

        // Cleared before the page loads so the poll in waitForPlayLoad cannot pick up the payload
        // left over from the previous service.
        ApiUtils.PAYLOAD = null;

        webView.loadUrl("file:///android_asset/WWW/index2.html");
        // A new client replaces the previous one on every call; its onPageFinished captures this
        // call's oper, so the later request uses the right operation.
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                String json = jsonEncoder.getJson();
                // The javascript: URL runs the page's key function with the JSON as a
                // single-quoted string argument; the script is expected to answer through the
                // Android bridge.
                webView.loadUrl("javascript:key('" + json + "')");

                waitForPlayLoad(oper);
            }
        });

    }

    /**
     * Polls once a second until the page script has filled ApiUtils.PAYLOAD, with no attempt
     * limit: if the script never sets it, this reschedules until the activity is destroyed and the
     * request is never sent.
     */
    private void waitForPlayLoad(String oper)
    {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Ends the polling chain once the activity is gone, so no request or dialog is
                // started for a closed screen.
                if (isDestroyed()) return;
                if (ApiUtils.PAYLOAD == null)
                {
                    Log.d("Repeat in SystemService", "to get Playload");
                    waitForPlayLoad(oper);
                } else
                {
                    post_to_System_Service(oper);
                }
            }
        }, 1000);


    }

    private void post_to_System_Service(String oper)
    {

        // Lenient parsing lets Gson accept slightly malformed JSON in the ChargeModel response. A
        // fresh Retrofit client is built on every request.
        Gson gson = new GsonBuilder() .setLenient() .create();
        APIService apiService = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build().create(APIService.class);


        PayloadBody payloadBody = new PayloadBody(ApiUtils.PAYLOAD);

        // "start" and "stop" select their own endpoints; any other value, including "restart",
        // goes to restart_service. All three send the same payload body and bearer header.
        Call<ChargeModel> call = oper.equals("start") ? apiService.start_service(payloadBody, "Bearer " + ApiUtils.KEY) : oper.equals("stop") ? apiService.stop_service(payloadBody, "Bearer " + ApiUtils.KEY) : apiService.restart_service(payloadBody, "Bearer " + ApiUtils.KEY);


        call.enqueue(new Callback<ChargeModel>()
        {
            @Override
            public void onResponse(Call<ChargeModel> call, Response<ChargeModel> response)
            {

                // Dismisses the dialog stored by the latest service_start, which in a run is the
                // one for this request.
                pDialog.dismiss();

                // An HTTP error ends the batch: state resets to service 1 before the error is
                // shown.
                if (!response.isSuccessful())
                {
                    i = 1;
                    operAll = "";
                    WorkingOnAll = false;
                    new KAlertDialog(SystemServiceActivity.this, KAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.something_went_wrong)).setContentText(response.message()).show();
                    return;

                }
                // Checks the status field inside the body, which is separate from the HTTP code. A
                // value of 200 moves on silently.
                if (response.body().getStatus() == 200)
                {
                    // With i = 5 the run moves to 6 and the next service is sent. With i = 12 the
                    // last service is done, so the else branch resets i to 1 and refreshes the
                    // card colours.
                    if (WorkingOnAll && i < 12)
                    {
                        i++;
                        if (operAll.equals("start"))
                        {
                            startAll(toolbar);
                        } else if (operAll.equals("stop"))
                        {
                            stopAll(toolbar);
                        } else
                        {
                            restartAll(toolbar);
                        }

                    } else
                    {
                        i = 1;
                        operAll = "";
                        WorkingOnAll = false;
                        getData();
                    }
                } else
                {

                    // Any body status other than 200 shows this toast, but the run still goes on
                    // to the next service below.
                    Toast.makeText(SystemServiceActivity.this, "Stopped", Toast.LENGTH_SHORT).show();

                    // Same advance rule as the success branch, so one failing service does not
                    // halt the remaining ones.
                    if (WorkingOnAll && i < 12)
                    {
                        i++;
                        if (operAll.equals("start"))
                        {
                            startAll(toolbar);
                        } else if (operAll.equals("stop"))
                        {
                            stopAll(toolbar);
                        } else
                        {
                            restartAll(toolbar);
                        }

                    } else
                    {
                        i = 1;
                        operAll = "";
                        WorkingOnAll = false;
                        getData();
                    }
                }

            }

            @Override
            public void onFailure(Call<ChargeModel> call, Throwable t)
            {

                // A transport failure is reported with its message, and, as with a non-200 body
                // status, the run continues rather than stopping.
                pDialog.dismiss();

                Toast.makeText(SystemServiceActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();

                if (WorkingOnAll && i < 12)
                {
                    i++;
                    if (operAll.equals("start"))
                    {
                        startAll(toolbar);
                    } else if (operAll.equals("stop"))
                    {
                        stopAll(toolbar);
                    } else
                    {
                        restartAll(toolbar);
                    }

                } else
                {
                    i = 1;
                    operAll = "";
                    WorkingOnAll = false;
                    getData();
                }
                Log.d("Errorrr", String.valueOf(t.getMessage()));
            }
        });

    }


    /**
     * Requests the status of all services with the bearer key; only a body status of 200 updates
     * the cards. Both callbacks close the shared progress dialog first.
     */
    private void getData()
    {
        progressDialog.show();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build();
        APIService apiService = retrofit.create(APIService.class);

        Call<SyestemStatusModel> call = apiService.get_service_status("Bearer " + ApiUtils.KEY);


        call.enqueue(new Callback<SyestemStatusModel>()
        {


            @Override
            public void onResponse(Call<SyestemStatusModel> call, Response<SyestemStatusModel> response)
            {

                progressDialog.dismiss();

                // An HTTP error shows an error dialog with the server's message and leaves the
                // cards unchanged.
                if (!response.isSuccessful())
                {
                    KAlertDialog pDialog = new KAlertDialog(SystemServiceActivity.this, KAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText(getString(R.string.error) + " 3");
                    pDialog.setContentText(getString(R.string.unable_to_get_licence) + response.message()).show();
                    return;

                }
                SyestemStatusModel data = response.body();

                // Any other body status leaves the cards as they were, without a message.
                if (data.getStatus() == 200)
                {

                    setCarsColors(data);

                }
            }

            @Override
            public void onFailure(Call<SyestemStatusModel> call, Throwable t)
            {
                progressDialog.dismiss();
                KAlertDialog pDialog = new KAlertDialog(SystemServiceActivity.this, KAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("Error").setContentText(t.getMessage()).show();

            }
        });

    }

    /**
     * Each boolean in the status data sets its card to md_green_300 when true and md_red_300 when
     * false. For example, getSasTrack true turns card_5 green.
     */
    private void setCarsColors(SyestemStatusModel data)
    {
        if (data.getData().getFreeradius())
        {
            card_1.setCardBackgroundColor(getResources().getColor(R.color.md_green_300));
        } else
        {
            card_1.setCardBackgroundColor(getResources().getColor(R.color.md_red_300));
        }

        if (data.getData().getSasPoller())
        {
            card_2.setCardBackgroundColor(getResources().getColor(R.color.md_green_300));

        } else
        {
            card_2.setCardBackgroundColor(getResources().getColor(R.color.md_red_300));
        }

        if (data.getData().getSasSystemmanager())
        {
            card_3.setCardBackgroundColor(getResources().getColor(R.color.md_green_300));

        } else
        {
            card_3.setCardBackgroundColor(getResources().getColor(R.color.md_red_300));
        }

        if (data.getData().getSasTrafficaccounting())
        {
            card_4.setCardBackgroundColor(getResources().getColor(R.color.md_green_300));

        } else
        {
            card_4.setCardBackgroundColor(getResources().getColor(R.color.md_red_300));
        }

        if (data.getData().getSasTrack())
        {
            card_5.setCardBackgroundColor(getResources().getColor(R.color.md_green_300));

        } else
        {
            card_5.setCardBackgroundColor(getResources().getColor(R.color.md_red_300));
        }

        if (data.getData().getSasPolicymanager())
        {
            card_6.setCardBackgroundColor(getResources().getColor(R.color.md_green_300));

        } else
        {
            card_6.setCardBackgroundColor(getResources().getColor(R.color.md_red_300));
        }

        if (data.getData().getSasCardsgenerator())
        {
            card_7.setCardBackgroundColor(getResources().getColor(R.color.md_green_300));

        } else
        {
            card_7.setCardBackgroundColor(getResources().getColor(R.color.md_red_300));
        }

        if (data.getData().getSasUpdatemanager())
        {
            card_8.setCardBackgroundColor(getResources().getColor(R.color.md_green_300));

        } else
        {
            card_8.setCardBackgroundColor(getResources().getColor(R.color.md_red_300));
        }

        if (data.getData().getSasMailpoller())
        {
            card_9.setCardBackgroundColor(getResources().getColor(R.color.md_green_300));

        } else
        {
            card_9.setCardBackgroundColor(getResources().getColor(R.color.md_red_300));
        }

        if (data.getData().getSasCrontab())
        {
            card_10.setCardBackgroundColor(getResources().getColor(R.color.md_green_300));
        } else
        {
            card_10.setCardBackgroundColor(getResources().getColor(R.color.md_red_300));
        }

        if (data.getData().getSasDispoller())
        {
            card_11.setCardBackgroundColor(getResources().getColor(R.color.md_green_300));
        } else
        {
            card_11.setCardBackgroundColor(getResources().getColor(R.color.md_red_300));
        }

        if (data.getData().getSasSms())
        {
            card_12.setCardBackgroundColor(getResources().getColor(R.color.md_green_300));
        } else
        {
            card_12.setCardBackgroundColor(getResources().getColor(R.color.md_red_300));
        }
    }


    /**
     * Same tag-to-service mapping as play_service with "stop". Unlike the other two dispatchers, a
     * tag outside the range clears the run state without a status refresh.
     */
    public void stop_service(View view)
    {

        switch (view.getTag().toString())
        {
            case "1":
                service_start("freeradius", "stop");
                break;
            case "2":
                service_start("sas_poller", "stop");
                break;
            case "3":
                service_start("sas_systemmanager", "stop");
                break;
            case "4":
                service_start("sas_trafficaccounting", "stop");
                break;
            case "5":
                service_start("sas_track", "stop");
                break;
            case "6":
                service_start("sas_policymanager", "stop");
                break;
            case "7":
                service_start("sas_cardsgenerator", "stop");
                break;
            case "8":
                service_start("sas_updatemanager", "stop");
                break;
            case "9":
                service_start("sas_mailpoller", "stop");
                break;
            case "10":
                service_start("sas_crontab", "stop");
                break;
            case "11":
                service_start("sas_dispoller", "stop");
                break;
            case "12":
                service_start("sas_sms", "stop");
                break;
            default:
                i = 1;
                operAll = "";
                WorkingOnAll = false;

                break;
        }

    }

    /**
     * Same tag-to-service mapping as play_service with "restart"; a tag outside the range clears
     * the run state and refreshes the status.
     */
    public void restart_service(View view)
    {
        switch (view.getTag().toString())
        {
            case "1":
                service_start("freeradius", "restart");
                break;
            case "2":
                service_start("sas_poller", "restart");
                break;
            case "3":
                service_start("sas_systemmanager", "restart");
                break;
            case "4":
                service_start("sas_trafficaccounting", "restart");
                break;
            case "5":
                service_start("sas_track", "restart");
                break;
            case "6":
                service_start("sas_policymanager", "restart");
                break;
            case "7":
                service_start("sas_cardsgenerator", "restart");
                break;
            case "8":
                service_start("sas_updatemanager", "restart");
                break;
            case "9":
                service_start("sas_mailpoller", "restart");
                break;
            case "10":
                service_start("sas_crontab", "restart");
                break;
            case "11":
                service_start("sas_dispoller", "restart");
                break;
            case "12":
                service_start("sas_sms", "restart");
                break;
            default:
                i = 1;
                operAll = "";
                WorkingOnAll = false;
                getData();
                break;
        }
    }

    /**
     * Puts the same menu into the options menu as well as the toolbar. Toolbar clicks are handled
     * by the listener set in onCreate; choices from this menu go to onOptionsItemSelected instead.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.system_service_menu, menu);
        return true;
    }


    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration)
    {
        //force light mode...
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
        {
            // Only on API 21 to 24 (LOLLIPOP up to, not including, N_MR1). Masking out
            // UI_MODE_NIGHT_MASK turns a UI_MODE_NIGHT_YES setting into undefined (0), while other
            // uiMode bits stay as they were.
            overrideConfiguration.uiMode = overrideConfiguration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

}
