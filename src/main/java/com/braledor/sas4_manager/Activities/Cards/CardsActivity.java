/*
 * Shows a paged, searchable list of card series and either opens a tapped series or, when started
 * with a "print" extra, returns it to the caller. Each query fills usersListMap, turns it into
 * JSON and hands it to the key() function of a local page in web_encode. A one-second poll then
 * waits for ApiUtils.PAYLOAD before posting it through Retrofit. The response fills the list, the
 * record count and the page spinner, and the spinner and search box send new parameters back down
 * the same path. The last payload sent is kept so the refresh button can repeat it.
 */
package com.braledor.sas4_manager.Activities.Cards;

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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.google.gson.Gson;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kinda.alert.KAlertDialog;
import com.braledor.sas4_manager.Activities.MainActivity;
import com.braledor.sas4_manager.Adapters.CustomAdapterCardsSeries;
import com.braledor.sas4_manager.Models.Cards.CardsSeriesModel;
import com.braledor.sas4_manager.Models.Cards.Datum;
import com.braledor.sas4_manager.NetworkService.APIService;
import com.braledor.sas4_manager.NetworkService.ApiUtils;
import com.braledor.sas4_manager.NetworkService.JsonEncoder;
import com.braledor.sas4_manager.NetworkService.PayloadBody;
import com.braledor.sas4_manager.NetworkService.WebAppInterface;
import com.braledor.sas4_manager.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CardsActivity extends AppCompatActivity {
    /**
     * Page labels "1".."n" for the spinner, rebuilt from each response.
     */
    List<String> list_pages = new ArrayList<>();
    CustomAdapterCardsSeries customAdapter;
    ListView listView;
    SearchView searchView;
    /**
     * Parameters for the next query; every entry point clears it and refills page, count, sortBy,
     * direction and search, and startToGetData adds columns.
     */
    HashMap<String, String> usersListMap = new HashMap<String, String>();
    JsonEncoder jsonEncoder;
    ProgressDialog progressDialog;
    /**
     * Rows of the page on screen; list positions index straight into it.
     */
    private List<Datum> mydata = new ArrayList<Datum>();
    /**
     * Column names sent as a JSON array under the "columns" key.
     */
    String[] columns = {"series", "type", "value", "qty", "used", "username", "name", "expiration"};
    /**
     * Payload of the latest freshly built request; null until one is sent, then reused as-is by
     * refresh.
     */
    private PayloadBody LAST_PAYLOAD;

    TextView txt_records;

    MaterialSpinner materialSpinner;

    WebView web_encode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards);

        materialSpinner = findViewById(R.id.spinner);
        searchView = findViewById(R.id.search_view);
        listView = findViewById(R.id.list_view);
        txt_records = findViewById(R.id.txt_records);

        progressDialog = new ProgressDialog(CardsActivity.this);
        progressDialog.setTitle(getString(R.string.wait));
        progressDialog.setMessage(getString(R.string.getting_data));


        web_encode = findViewById(R.id.web_encode);

        web_encode.getSettings().setJavaScriptEnabled(true);
        web_encode.setWebChromeClient(new WebChromeClient());
        web_encode.addJavascriptInterface(new WebAppInterface(getApplicationContext()), "Android");

        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a series needs either card-generation permission.
                if (MainActivity.AUTH_MODEL.getPermissions().contains("prm_cards_generate_refill")
                        || MainActivity.AUTH_MODEL.getPermissions().contains("prm_cards_generate_user")) {

                    startActivity(new Intent(CardsActivity.this, AddSeriesActivity.class));

                } else {
                    Toast.makeText(CardsActivity.this, getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                }

            }
        });


        materialSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {

                // Keeps the current search term across page changes; the selected item's text is
                // itself the page number.
                String search = usersListMap.get("search");
                usersListMap.clear();
                usersListMap.put("page", item);
                usersListMap.put("count", "10");
                usersListMap.put("sortBy", "series_date");
                usersListMap.put("direction", "desc");
                usersListMap.put("search", search);

                startToGetData();
            }

        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // A new search always restarts at page 1.
                usersListMap.clear();
                usersListMap.put("page", "1");
                usersListMap.put("count", "10");
                usersListMap.put("sortBy", "series_date");
                usersListMap.put("direction", "desc");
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
                // Closing the search box reloads the first page with an empty search term.
                getCardsLsts();
                return false;
            }
        });

        getCardsLsts();

        findViewById(R.id.lay_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing has been sent yet, so there is no payload to repeat.
                if (LAST_PAYLOAD == null) return;
                get_Users_Data(true);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Acting on a row needs the card-list or the sysadmin permission.
                if (MainActivity.AUTH_MODEL.getPermissions().contains("prm_cards_list")
                        || MainActivity.AUTH_MODEL.getPermissions().contains("prm_managers_sysadmin")) {


                    // A "print" extra makes this screen a picker: the tapped series is returned
                    // instead of opened.
                    if (getIntent().getStringExtra("print") != null) {

                    // Suspended series cannot be picked; the screen stays open.
                    if (mydata.get(position).getSuspended() == 1) {
                        Toast.makeText(CardsActivity.this, R.string.sorry_but_list_suspended, Toast.LENGTH_SHORT).show();
                        return;
                    }


                            Intent intent = new Intent();

                            // The caller receives the series and its value under the key "price".
                            intent.putExtra("series", mydata.get(position).getSeries());
                            intent.putExtra("price", mydata.get(position).getValue());
                            setResult(RESULT_OK, intent);
                            finish();


                    } else {

                        Intent intent = new Intent(CardsActivity.this, CardsListActivity.class);
                        intent.putExtra("series", mydata.get(position).getSeries());
                        startActivity(intent);
                    }


                } else {
                    Toast.makeText(CardsActivity.this, getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * First page, ten rows, newest series first, no filter; used at start and when the search box
     * closes.
     */
    private void getCardsLsts() {


        usersListMap.clear();
        usersListMap.put("page", "1");
        usersListMap.put("count", "10");
        usersListMap.put("sortBy", "series_date");
        usersListMap.put("direction", "desc");
        usersListMap.put("search", "");

        startToGetData();
    }


    private void startToGetData() {
        // Reloading the page makes onPageFinished fire again, which is what pushes this request's
        // JSON into the script.
        web_encode.loadUrl("file:///android_asset/WWW/index2.html");
        // Clears any earlier payload so the poll only proceeds once a payload for this request
        // appears.
        ApiUtils.PAYLOAD = null;
        String cols = new Gson().toJson(columns);
        usersListMap.put("columns", cols);


        jsonEncoder = new JsonEncoder(usersListMap);

        // The columns value is an array held as a string; dropping the quote before "[" and after
        // "]" turns "columns":"[...]" into "columns":[...].
        final String finalJson = jsonEncoder.getJson().replace("\"[", "[").replace("]\"", "]");

        web_encode.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // The JSON is passed to key() as a single-quoted string literal, then polling
                // starts.
                web_encode.loadUrl("javascript:key('" + finalJson + "')");
                waitForPlayLoad();
            }
        });
    }


    /**
     * Runs every second, rescheduling itself while ApiUtils.PAYLOAD is null and sending the
     * request once it is set; retries have no limit.
     */
    private void waitForPlayLoad() {

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ends the poll chain once the activity is destroyed, so no request or dialog
                // starts for a dead screen.
                if (isDestroyed()) return;
                if (ApiUtils.PAYLOAD == null) {
                    Log.d("Repeat in Cards", "to get Playload");
                    waitForPlayLoad();
                } else {

                    get_Users_Data(false);
                }
            }
        }, 1000);
    }


    /**
     * Last true resends LAST_PAYLOAD; false wraps the new ApiUtils.PAYLOAD and stores it for later
     * refreshes.
     */
    public void get_Users_Data(boolean Last) {
        progressDialog.show();
        Retrofit retrofit;
        try {
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApiUtils.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        } catch (Exception e) {
            // If Retrofit cannot be built from BASE_URL, the request is dropped after hiding the
            // dialog.
            progressDialog.dismiss();

            return;
        }

        APIService service = retrofit.create(APIService.class);

        PayloadBody payload;

        if (Last) {
            payload = LAST_PAYLOAD;
        } else {
            payload = new PayloadBody(ApiUtils.PAYLOAD);
            LAST_PAYLOAD = payload;
        }


        // ApiUtils.KEY is sent as a Bearer authorization token.
        Call<CardsSeriesModel> responseBodyCall = service.get_list_cards_list(payload, "Bearer " + ApiUtils.KEY);

        responseBodyCall.enqueue(new Callback<CardsSeriesModel>() {
            @Override
            public void onResponse(Call<CardsSeriesModel> call, Response<CardsSeriesModel> response) {
                progressDialog.dismiss();

                if (!response.isSuccessful()) {
                    // A non-2xx reply shows its HTTP status message and leaves the current list as
                    // it was.
                    new KAlertDialog(CardsActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message())
                            .show();
                    return;
                }

                CardsSeriesModel model = response.body();


                mydata.clear();

                mydata = model.getData();

                txt_records.setText(String.valueOf(model.getTotal()));

                // Page count rounds up: 23 records at 10 per page gives ceil(2.3) = 3 pages,
                // labelled "1", "2", "3"; zero records gives none.
                long total_pages = (long) Math.ceil(model.getTotal() / (double) model.getPerPage());

                list_pages.clear();
                for (long i = 0; i < total_pages; i++) {
                    list_pages.add(String.valueOf(i + 1));
                }

                materialSpinner.setItems(list_pages);

                int current_page = Integer.parseInt(String.valueOf(model.getCurrentPage()));

                try {
                    // Spinner indices start at zero, so page 2 selects index 1; max keeps a
                    // reported page 0 at index 0.
                    materialSpinner.setSelectedIndex(Math.max(current_page - 1, 0));
                } catch (Exception e) {
                    return;
                }


                // The adapter is rebuilt over the new mydata list so row positions match what the
                // click handler reads.
                customAdapter = new CustomAdapterCardsSeries(CardsActivity.this, R.layout.custom_list_card_item, mydata);

                listView.setAdapter(customAdapter);

            }


            @Override
            public void onFailure(Call<CardsSeriesModel> call, Throwable t) {
                progressDialog.dismiss();
                // Network and conversion failures end here with a generic connection error.
                new KAlertDialog(CardsActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(getString(R.string.err_to_connect))
                        .show();
                Log.d("Errorrr", String.valueOf(t.getMessage()));

            }
        });

    }


    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            // On API levels 21 through 24 the night-mode bits are cleared before the override is
            // applied, leaving night mode undefined.
            overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
