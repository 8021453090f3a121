/*
 * Lists the service extensions a subscriber may take and opens ExtendActivity for the one tapped.
 * getExtensionsAllowed fetches the subscriber's overview by the intent's id to learn the current
 * profile id. getExtensionsList then loads the extensions for that profile into mydata and the
 * list adapter. The click handler reads mydata by position, so the list and mydata must hold the
 * same data.
 */
package com.braledor.sas4_manager.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.kinda.alert.KAlertDialog;
import com.braledor.sas4_manager.Adapters.CustomAdapterExtensions;
import com.braledor.sas4_manager.Models.ExtensionUserOverviewModel;
import com.braledor.sas4_manager.Models.ExtensionsData;
import com.braledor.sas4_manager.Models.ExtensionsModel;
import com.braledor.sas4_manager.NetworkService.APIService;
import com.braledor.sas4_manager.NetworkService.ApiUtils;
import com.braledor.sas4_manager.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ExtensionsActivity extends AppCompatActivity {
    /**
     * Subscriber id from the "id" extra, forwarded unchanged to ExtendActivity.
     */
    String ID;
    ListView list_profiles;
    /**
     * Rows shown by the list; replaced as a whole when the extensions load, and indexed by click
     * position.
     */
    List<ExtensionsData> mydata = new ArrayList<>();
    /**
     * Opened by getExtensionsAllowed and dismissed by whichever request ends the chain.
     */
    ProgressDialog progressDialog;
    Toolbar toolbar;
    ExtensionUserOverviewModel model;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extensions);
        ID = getIntent().getStringExtra("id");
        list_profiles = findViewById(R.id.list_profiles);
        toolbar = findViewById(R.id.toolbar1);
        getExtensionsAllowed();
        list_profiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The extension's own id travels as "profile_id", which ExtendActivity uses to
                // load that extension's details; for example, a tap on row 2 sends
                // mydata.get(2).getId().
                Intent intent = new Intent(ExtensionsActivity.this,ExtendActivity.class);
                intent.putExtra("id",ID);
                intent.putExtra("profile_id",String.valueOf(mydata.get(position).getId()));
                startActivity(intent);
            }
        });
    }
    /**
     * First of two chained requests: only once the overview arrives is its profile id passed on to
     * getExtensionsList. The progress dialog therefore stays open across both requests and is
     * dismissed here only on failure.
     */
    private void getExtensionsAllowed() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.wait));
        progressDialog.setMessage(getString(R.string.getting_data));
        progressDialog.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService apiService = retrofit.create(APIService.class);
        Call<ExtensionUserOverviewModel> data_post = apiService.get_user_extension_data("Bearer " + ApiUtils.KEY,ID);
        data_post.enqueue(new Callback<ExtensionUserOverviewModel>() {
            @Override
            public void onResponse(Call<ExtensionUserOverviewModel> call, Response<ExtensionUserOverviewModel> response) {
                if (!response.isSuccessful()) {
                    progressDialog.dismiss();
                    new KAlertDialog(ExtensionsActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message())
                            .show();
                }else {
                    model = response.body();
                    // The numeric profile id is turned into a string for the next request's
                    // parameter.
                    getExtensionsList(String.valueOf(model.getData().getProfileId()));
                }
            }

            @Override
            public void onFailure(Call<ExtensionUserOverviewModel> call, Throwable t) {
                progressDialog.dismiss();
                // The "1" prefix tells this failure apart from one in getExtensionsList, whose
                // title has no prefix.
                new KAlertDialog(ExtensionsActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText("1"+getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage())
                        .show();
            }
        });
    }

    /**
     * Loads the extensions allowed for profile_id with the bearer key and shows them through
     * CustomAdapterExtensions, using the custom_profile_item row layout.
     */
    private void getExtensionsList(String profile_id) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService apiService = retrofit.create(APIService.class);
        Call<ExtensionsModel> data_post = apiService.get_user_extensions("Bearer " + ApiUtils.KEY,profile_id);
        data_post.enqueue(new Callback<ExtensionsModel>() {
            @Override
            public void onResponse(Call<ExtensionsModel> call, Response<ExtensionsModel> response) {
                // Dismissed first, so the dialog closes on success, on an HTTP error and, below,
                // on a network failure alike.
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    new KAlertDialog(ExtensionsActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message())
                            .show();
                }else {
                    ExtensionsModel model = response.body();
                    mydata.clear();
                    // mydata now refers to the list from the response, and the adapter is built
                    // from this same list, so positions from the click handler match the rows.
                    mydata = model.getData();
                    CustomAdapterExtensions customAdapterExtensions = new CustomAdapterExtensions(ExtensionsActivity.this, R.layout.custom_profile_item, mydata);
                    list_profiles.setAdapter(customAdapterExtensions);
                }
            }

            @Override
            public void onFailure(Call<ExtensionsModel> call, Throwable t) {
                progressDialog.dismiss();
                new KAlertDialog(ExtensionsActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage())
                        .show();
            }
        });

    }

}
