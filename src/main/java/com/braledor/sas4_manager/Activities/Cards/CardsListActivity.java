/*
 * Shows the cards of one series as a paged, searchable list and can share them as plain text. Each
 * request starts as a parameter map in usersListMap, which startToGetData turns into JSON and
 * passes to a local web page through its key() function. Beforehand ApiUtils.PAYLOAD is cleared,
 * and waitForPlayLoad polls it until something sets it. get_Users_Data then posts that payload
 * with the bearer key and series. The response replaces the list and rebuilds the page spinner; if
 * share_all is set, shareAll turns it into share text. LAST_PAYLOAD keeps the last body sent so
 * the refresh button can resend it.
 */
package com.braledor.sas4_manager.Activities.Cards;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kinda.alert.KAlertDialog;
import com.braledor.sas4_manager.Adapters.CustomAdapterCards;
import com.braledor.sas4_manager.Models.Cards.CardsData;
import com.braledor.sas4_manager.Models.Cards.CardsModel;
import com.braledor.sas4_manager.NetworkService.APIService;
import com.braledor.sas4_manager.NetworkService.ApiUtils;
import com.braledor.sas4_manager.NetworkService.JsonEncoder;
import com.braledor.sas4_manager.NetworkService.PayloadBody;
import com.braledor.sas4_manager.NetworkService.WebAppInterface;
import com.braledor.sas4_manager.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CardsListActivity extends AppCompatActivity {

    JsonEncoder jsonEncoder;
    /**
     * Last successful response; share-all reads its total, so it stays null until the first list
     * arrives.
     */
    CardsModel model;
    /**
     * Page labels "1".."n" rebuilt from each response's total and page size.
     */
    List<String> list_pages = new ArrayList<>();
    /**
     * Cards of the current response; replaced on every successful response and read by both the
     * adapter and shareAll.
     */
    private List<CardsData> mydata = new ArrayList<>();
    CustomAdapterCards customAdapter;
    ListView listView;
    SearchView searchView;
    MaterialSpinner materialSpinner;
    TextView txt_records;
    ProgressDialog progressDialog;
    Toolbar toolbar;
    String SERIES;

    WebView web_encode;

    /**
     * Column names sent with every request as a JSON array; the slots not assigned in onCreate
     * stay null.
     */
    String[] columns = new String[8];

    /**
     * Request parameters (page, count, sortBy, direction, search, columns); each entry point
     * clears and refills it before startToGetData reads it.
     */
    HashMap<String, String> usersListMap = new HashMap<>();

    /**
     * Body of the last request built from a fresh payload; the refresh button resends it without
     * going through the web page again.
     */
    private PayloadBody LAST_PAYLOAD;
    /**
     * Set before a request whose next successful response should be shared; onResponse clears it
     * before calling shareAll, so only one share follows.
     */
    boolean share_all = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards_list);
        // Series passed with every list request; it is null if the intent carries no "series"
        // extra.
        SERIES = getIntent().getStringExtra("series");
        columns[0] = "serialnumber";
        columns[1] = "pin";
        columns[2] = "username";
        columns[3] = "password";
        columns[4] = "used_at";
        columns[5] = "username";
        columns[5] = "username";

        materialSpinner = findViewById(R.id.spinner);
        searchView = findViewById(R.id.search_view);
        listView = findViewById(R.id.list_view);
        txt_records = findViewById(R.id.txt_records);
        toolbar = findViewById(R.id.toolbar);


        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.wait));
        progressDialog.setMessage(getString(R.string.getting_data));

        web_encode = findViewById(R.id.web_encode);
        web_encode.getSettings().setJavaScriptEnabled(true);
        web_encode.setWebChromeClient(new WebChromeClient());
        // The loaded page can call WebAppInterface methods through the JavaScript name "Android".
        web_encode.addJavascriptInterface(new WebAppInterface(getApplicationContext()), "Android");


        toolbar.inflateMenu(R.menu.cards_list_item_share_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.nav_share_all) {
                    // Asks for page 1 with count equal to the last known total, so the whole list
                    // comes back in one response; until the first response arrives there is no
                    // total and the tap does nothing.
                    if (model == null) return false;
                    sendToShareAll("1", String.valueOf(model.getTotal()));
                } else if (item.getItemId() == R.id.nav_share) {
                    // With share_all set, get_Users_Data builds a new body from the current
                    // PAYLOAD rather than resending LAST_PAYLOAD.
                    share_all = true;
                    get_Users_Data(true);
                }


                return false;
            }
        });
        // Picking a page keeps the search of the list being paged.
        materialSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {

                String search = usersListMap.get("search");
                usersListMap.clear();
                usersListMap.put("page", item);
                usersListMap.put("count", "10");
                usersListMap.put("sortBy", "id");
                usersListMap.put("direction", "asc");
                usersListMap.put("search", search);

                startToGetData();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                usersListMap.clear();
                usersListMap.put("page", "1");
                usersListMap.put("count", "10");
                usersListMap.put("sortBy", "id");
                usersListMap.put("direction", "asc");
                usersListMap.put("search", query);

                startToGetData();

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search goes back to page 1 with an empty search.
                getCardsLsts();
                return false;
            }
        });


        getCardsLsts();
        findViewById(R.id.lay_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh does nothing until a first request body has been stored.
                if (LAST_PAYLOAD == null) return;
                get_Users_Data(true);
            }
        });
    }

    private void getCardsLsts() {
        usersListMap.clear();
        usersListMap.put("page", "1");
        usersListMap.put("count", "10");
        usersListMap.put("sortBy", "id");
        usersListMap.put("direction", "asc");
        usersListMap.put("search", "");


        startToGetData();
    }

    /**
     * The page argument is not read: page 1 is always asked for, with the given count and an empty
     * search.
     */
    private void sendToShareAll(String page, String count) {
        share_all = true;
        usersListMap.clear();
        usersListMap.put("page", "1");
        usersListMap.put("count", count);
        usersListMap.put("sortBy", "id");
        usersListMap.put("direction", "asc");
        usersListMap.put("search", "");


        startToGetData();
    }

    private void startToGetData() {

        // The page is reloaded for every request, and onPageFinished then feeds it the new JSON.
        web_encode.loadUrl("file:///android_asset/WWW/index2.html");
        // Clearing PAYLOAD first makes the poll wait for this request's result instead of reusing
        // the previous one.
        ApiUtils.PAYLOAD = null;
        String jsonroutput = new Gson().toJson(columns);
        usersListMap.put("columns", jsonroutput);
        jsonEncoder = new JsonEncoder(usersListMap);
        // JsonEncoder yields "columns" as a quoted string with escaped quotes; replacing that
        // string with the Gson array turns it back into a raw JSON array, e.g.
        // "columns":"[\"pin\"]" becomes "columns":["pin"].
        final String finalJson = jsonEncoder.getJson().replace("\"" + jsonroutput.replace("\"", "\\\"") + "\"", jsonroutput);

        // The client is replaced on every call, so each page load sends only the finalJson of the
        // latest request.
        web_encode.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView view, String url) {
                // Pass the request as a properly quoted JS string literal
                web_encode.loadUrl("javascript:key(" + JSONObject.quote(finalJson) + ")");
                waitForPlayLoad();
            }
        });
    }


    // Polls every second until the web page has produced the encoded payload
    private void waitForPlayLoad() {

        // The Handler is created on the UI thread, so each check and the request it starts run
        // there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Polling stops once the screen is gone; until then, if the page never sets
                // PAYLOAD, this keeps rescheduling itself once a second.
                if (isDestroyed()) return;
                if (ApiUtils.PAYLOAD == null) {
                    Log.d("Repeat in Cards2", "to get Playload");
                    waitForPlayLoad();
                } else {
                    // false makes get_Users_Data build a new body from the fresh payload and store
                    // it as LAST_PAYLOAD.
                    get_Users_Data(false);
                }
            }
        }, 1000);
    }


    public void get_Users_Data(boolean isLastPayload) {
        progressDialog.show();

        // A new Retrofit client is built for each request.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        APIService service = retrofit.create(APIService.class);

        PayloadBody payloadBody;
        // A share request always builds a fresh body from PAYLOAD, even when called with
        // isLastPayload true; otherwise a refresh resends the stored body, which the refresh
        // button waits for.
        if (!isLastPayload || share_all) {
            payloadBody = new PayloadBody(ApiUtils.PAYLOAD);
            LAST_PAYLOAD = payloadBody;
        } else
            payloadBody = LAST_PAYLOAD;

        service.get_cards_list(payloadBody, "Bearer " + ApiUtils.KEY, SERIES).enqueue(new Callback<CardsModel>() {
            @Override
            public void onResponse(Call<CardsModel> call, Response<CardsModel> response) {


                progressDialog.dismiss();
                // On an HTTP error only a dialog is shown; model, the list and the spinner keep
                // their previous contents.
                if (!response.isSuccessful()) {
                    new KAlertDialog(CardsListActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message())
                            .show();

                } else {

                    model = response.body();
                    // The old list is emptied before the reference moves to the new one, which
                    // also empties the list the previous adapter holds.
                    mydata.clear();
                    mydata = model.getData();
                    // Sharing happens before the list and spinner are rebuilt, using the mydata
                    // just received.
                    if (share_all) {
                        share_all = false;
                        shareAll();
                    }
                    txt_records.setText(String.valueOf(model.getTotal()));
                    // Page count rounds up, e.g. total 23 with 10 per page gives ceil(2.3) = 3, so
                    // the spinner shows "1", "2", "3"; a total of 0 gives no pages.
                    long last_page = (long) Math.ceil((double) model.getTotal().longValue() / model.getPerPage().longValue());
                    list_pages.clear();
                    long i = 0;
                    while (i < last_page) {
                        i++;
                        list_pages.add(String.valueOf(i));
                    }
                    materialSpinner.setItems(list_pages);
                    // The current page comes from the model's value as text, parsed to an int.
                    int current_page = Integer.parseInt(String.valueOf(model.getCurrentPage()));
                    // The server's page is 1-based and the spinner is 0-based; values below 1 are
                    // clamped to index 0; an empty spinner (no cards found) has no index to select.
                    if (!list_pages.isEmpty())
                        materialSpinner.setSelectedIndex(Math.max((current_page - 1), 0));


                    customAdapter = new CustomAdapterCards(CardsListActivity.this, R.layout.custom_card_item, mydata);
                    listView.setAdapter(customAdapter);


                }
            }

            @Override
            public void onFailure(Call<CardsModel> call, Throwable t) {

                progressDialog.dismiss();


                new KAlertDialog(CardsListActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(getString(R.string.err_to_connect))
                        .show();

                Log.d("Errorrr", String.valueOf(t.getMessage()));
            }
        });

    }

    /**
     * Builds text in two sections, available cards (no usedAt) then used cards, and opens the
     * system share chooser with it. For example, two PIN cards with only the second used give the
     * available header, the first PIN, the separator, the used header and the second PIN.
     */
    private void shareAll() {
        progressDialog.setMessage(getString(R.string.collecting));
        progressDialog.show();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shared_card));

        String body = "";
        // The first item decides the format for all items: with no PIN, username/password pairs
        // are listed, otherwise PINs. An empty list shares empty sections.
        if (!mydata.isEmpty() && mydata.get(0).getPin() == null) {
            int i;
            // The loop's initializer also starts the body with the available-cards header.
            for (body = getString(R.string.available_cards) + "\n" + "---------------------" + "\n", i = 0; i < mydata.size(); i++) {
                if (mydata.get(i).getUsedAt() == null) {

                    body = body + "Username : " + mydata.get(i).getUsername() + "\n";
                    body = body + "Password : " + mydata.get(i).getPassword() + "\n";
                }
            }
            body = body + "\n--*****************--\n";

            body = body + getString(R.string.used_cards) + "\n" + "---------------------" + "\n";
            for (i = 0; i < mydata.size(); i++) {
                if (mydata.get(i).getUsedAt() != null) {
                    body = body + "Username : " + mydata.get(i).getUsername() + "\n";
                    body = body + "Password : " + mydata.get(i).getPassword() + "\n";
                }
            }

        } else {
            int i;

            for (body = getString(R.string.available_cards) + "\n" + "---------------------" + "\n", i = 0; i < mydata.size(); i++) {
                if (mydata.get(i).getUsedAt() == null)
                    body = body + mydata.get(i).getPin() + "\n";
            }
            body = body + "\n--*****************--\n";

            body = body + getString(R.string.used_cards) + "\n" + "---------------------" + "\n";
            for (i = 0; i < mydata.size(); i++) {
                if (mydata.get(i).getUsedAt() != null)
                    body = body + mydata.get(i).getPin() + "\n";
            }

        }
        progressDialog.dismiss();
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(intent, "Share..."));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // From API 21 through 24 (below N_MR1), the night-mode bits are cleared from the override
        // configuration before it is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
