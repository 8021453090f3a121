/*
 * Shows the subscribers ten to a page, with a page spinner and a search field. Each load builds
 * the request fields into JSON, hands them to a JavaScript function in a hidden WebView page,
 * polls ApiUtils.PAYLOAD once a second until it is set, and only then posts it to the users list
 * call. The reply sets the record count, rebuilds the page spinner and replaces the list adapter.
 * A tapped row either opens the subscriber's page or, with "send_cards", returns its id.
 */
package com.braledor.sas4_manager.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kinda.alert.KAlertDialog;
import com.braledor.sas4_manager.Adapters.AdapterListInbox;
import com.braledor.sas4_manager.Models.UserData;
import com.braledor.sas4_manager.Models.UsersListModel;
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

/**
 * Pages through the subscribers, with search. A tapped row opens its page, or with the
 * "send_cards" extra returns its id as the "id" result.
 */
public class UsersListActivity extends AppCompatActivity {
    /**
     * Page labels "1" to "n" for the spinner, rebuilt from each reply.
     */
    List<String> list_pages = new ArrayList<>();
    AdapterListInbox adapter;
    RecyclerView recyclerView;
    SearchView searchView;
    /**
     * Reused by every load and cleared first, so no field from an earlier search is carried over.
     */
    HashMap<String, String> usersListMap = new HashMap<String, String>();
    JsonEncoder jsonEncoder;
    ProgressDialog progressDialog;
    /**
     * Column names sent with each request as a JSON array.
     */
    String[] columns = {"id", "username", "firstname", "lastname", "phone", "expiration", "balance", "name"};

    TextView txt_records;

    MaterialSpinner materialSpinner;

    WebView web_encode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_list);

        materialSpinner = findViewById(R.id.spinner);
        searchView = findViewById(R.id.search_view);
        recyclerView = findViewById(R.id.recyclerView);
        txt_records = findViewById(R.id.txt_records);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        progressDialog = new ProgressDialog(UsersListActivity.this);
        progressDialog.setTitle(getString(R.string.wait));
        progressDialog.setMessage(getString(R.string.getting_data));

        web_encode = findViewById(R.id.web_encode);

        // JavaScript has to be on because each load runs the page's key() function on the request
        // JSON.
        web_encode.getSettings().setJavaScriptEnabled(true);
        web_encode.setWebChromeClient(new WebChromeClient());
        web_encode.addJavascriptInterface(new WebAppInterface(getApplicationContext()), "Android");

        // Another page keeps the search that is in the field.
        materialSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // The spinner item is the page number as text, sent as it is in the page field.
                getUsersList(item, searchView.getQuery().toString());
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A new search always starts again at page 1; returning false lets the SearchView
                // also run its default submit handling.
                getUsersList("1", query);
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
                // Closing the search reloads page 1 with an empty search, the same as the first
                // load without a search extra.
                getUsersList("1", "");
                return false;
            }
        });

        // CustomAdapterCards sends the username of a card's user to search for.
        if (getIntent().getStringExtra("search") != null) {
            searchView.setIconified(false);
            // Submitting with true fires onQueryTextSubmit, which does the first load, so no
            // separate call is made in this branch.
            searchView.setQuery(getIntent().getStringExtra("search"), true);
        } else {
            getUsersList("1", "");
        }
    }

    private void getUsersList(String page, String search) {
        usersListMap.clear();
        usersListMap.put("page", page);
        // Ten rows a page are asked for; the reply's per_page decides how many pages the spinner
        // lists.
        usersListMap.put("count", "10");
        usersListMap.put("sortBy", "username");
        usersListMap.put("direction", "asc");
        usersListMap.put("search", search);
        // Stored as JSON array text inside the map, so the encoder would otherwise put it out as a
        // quoted string.
        usersListMap.put("columns", new Gson().toJson(columns));

        jsonEncoder = new JsonEncoder(usersListMap);
        // Removes a quote that directly precedes [ or follows ], which turns the quoted columns
        // text back into a JSON array.
        final String finalJson = jsonEncoder.getJson().replace("\"[", "[").replace("]\"", "]");

        // Cleared before each load so the poll cannot pick up the payload of an earlier request.
        ApiUtils.PAYLOAD = null;
        web_encode.loadUrl("file:///android_asset/WWW/index2.html");
        web_encode.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // The request JSON is pasted into a JavaScript string literal between single
                // quotes.
                web_encode.loadUrl("javascript:key('" + finalJson + "')");
                waitForPlayLoad();
            }
        });
    }

    /**
     * Rechecks every 1000 ms until ApiUtils.PAYLOAD is set, then starts the request; the progress
     * dialog only appears at that point.
     */
    private void waitForPlayLoad() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ApiUtils.PAYLOAD == null) {
                    Log.d("Repeat in Users", "to get Playload");
                    waitForPlayLoad();
                } else {
                    get_Users_Data();
                }
            }
        }, 1000);
    }

    private void get_Users_Data() {
        progressDialog.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        APIService service = retrofit.create(APIService.class);

        // Sends the encoded payload rather than the plain fields, together with the bearer key.
        Call<UsersListModel> call = service.getUsersList(new PayloadBody(ApiUtils.PAYLOAD), "Bearer " + ApiUtils.KEY);

        call.enqueue(new Callback<UsersListModel>() {
            @Override
            public void onResponse(Call<UsersListModel> call, Response<UsersListModel> response) {
                progressDialog.dismiss();

                if (!response.isSuccessful()) {
                    new KAlertDialog(UsersListActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message())
                            .show();
                    return;
                }

                UsersListModel model = response.body();

                txt_records.setText(String.valueOf(model.getTotal()));

                // Rounds up so a partial last page still gets an entry: 25 records at 10 a page
                // give 3 pages; 0 records give none.
                long total_pages = (long) Math.ceil(model.getTotal() / (double) model.getPerPage());

                list_pages.clear();
                for (long i = 0; i < total_pages; i++) {
                    list_pages.add(String.valueOf(i + 1));
                }
                materialSpinner.setItems(list_pages);
                // With no records the spinner is left empty; otherwise the current page is
                // selected, clamped to index 0 so a current page of 0 does not go negative.
                if (!list_pages.isEmpty())
                    materialSpinner.setSelectedIndex(Math.max(Integer.parseInt(String.valueOf(model.getCurrentPage())) - 1, 0));

                // A new adapter is made for each page, so long-press selections do not survive a
                // page change or a search.
                adapter = new AdapterListInbox(UsersListActivity.this, model.getData());
                adapter.setOnClickListener(new AdapterListInbox.OnClickListener() {
                    @Override
                    public void onItemClick(View view, UserData obj, int position) {
                        // The id is passed as text in both branches, matching how
                        // UserIdCheckerActivity reads its "id" extra.
                        if (getIntent().getStringExtra("send_cards") != null) {
                            Intent intent = new Intent();
                            intent.putExtra("id", String.valueOf(obj.getId()));
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Intent intent = new Intent(UsersListActivity.this, UserIdCheckerActivity.class);
                            intent.putExtra("id", String.valueOf(obj.getId()));
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, UserData obj, int pos) {
                        adapter.toggleSelection(pos);
                    }
                });
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onFailure(Call<UsersListModel> call, Throwable t) {
                progressDialog.dismiss();
                // A network failure shows a fixed connection message, while an HTTP error above
                // shows the server's status message instead.
                new KAlertDialog(UsersListActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(getString(R.string.err_to_connect))
                        .show();
            }
        });
    }
}
