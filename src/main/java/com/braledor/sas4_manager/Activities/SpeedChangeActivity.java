/*
 * Lets the user scale the download and upload rates of every speed profile with one slider value
 * and send the new multipliers to the server. getData fills the shared profile list and derives a
 * per-profile factor from each rate; the seek bar and the text field drive each other, and every
 * slider change rescales all profiles and rebuilds the list. The apply button packs each profile's
 * id and multiplier into one JSON string for submit. submit runs that string through a local page
 * in the WebView and polls ApiUtils.PAYLOAD until it is set, after which post_the_data sends it
 * with the bearer key.
 */
package com.braledor.sas4_manager.Activities;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kinda.alert.KAlertDialog;
import com.braledor.sas4_manager.Adapters.CustomAdapterProfilesSpeed;
import com.braledor.sas4_manager.Models.ChargeModel;
import com.braledor.sas4_manager.Models.SpeedMonitor.ProfilesSpeedData;
import com.braledor.sas4_manager.Models.SpeedMonitor.ProfilesSpeedModel;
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

public class SpeedChangeActivity extends AppCompatActivity {

    private WebView webView;
    ProgressDialog progressDialog;
    ListView list_view;
    SeekBar progress_limit;


    EditText txt_progress_limit;
    Button btn_apply,btn_reset;

    CustomAdapterProfilesSpeed customAdapter;


    /**
     * Static, so the list outlives any single activity instance; getData replaces it with the
     * server's list, and the slider handler mutates its entries in place.
     */
    public static List<ProfilesSpeedData> mydata=new ArrayList<>();

    /**
     * Reused scratch map: the apply handler clears it before each use, first for each profile
     * entry and then for the outer wrapper.
     */
    private HashMap<String, String> playloadMap = new HashMap<>();
    private JsonEncoder jsonEncoder;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_change);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.wait));
        progressDialog.setMessage(getString(R.string.getting_data));


        list_view=findViewById(R.id.list_view);
        progress_limit=findViewById(R.id.progress_limit);
        txt_progress_limit=findViewById(R.id.txt_progress_limit);

        btn_apply=findViewById(R.id.btn_apply);
        btn_reset=findViewById(R.id.btn_reset);
        webView = findViewById(R.id.web_encode);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Exposes WebAppInterface to the page's scripts under the name Android; the page loaded in
        // submit runs with JavaScript enabled.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");



        progress_limit.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags write the field; setProgress calls from the text watcher arrive
                // with fromUser false, which keeps the field and the slider from updating each
                // other in a loop.
                if (fromUser) {
                    txt_progress_limit.setText(String.valueOf(progress));

                }

                // Rates are rebuilt from the factors stored by getData, so they never compound
                // across moves. Example: a downrate of 2048 gives factor 20.48; progress 150 sets
                // it to 3072, and progress 100 restores 2048.
                for (int i =0; i<mydata.size(); i++){
                    mydata.get(i).setBandwidthMultiplier((long) progress);
                    mydata.get(i).setDownrate((long)(progress*mydata.get(i).getMultiplayer_down()));
                    mydata.get(i).setUprate((long)(progress*mydata.get(i).getGetMultiplayer_up()));

                    mydata.get(i).setProgressLimit(progress_limit.getMax());


                }

                // A new adapter is built on every progress change so the list shows the
                // recalculated rates and limit.
                customAdapter = new CustomAdapterProfilesSpeed(SpeedChangeActivity.this, R.layout.custom_speed_editor_item, mydata);
                list_view.setAdapter(customAdapter);



            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playloadMap.clear();

                // Each profile becomes its own JSON object string; Gson then turns the array into
                // a JSON array of strings, so two profiles give a two-element array.
                String[] strings = new String[mydata.size()];
                for (int i =0; i<mydata.size(); i++){
                    playloadMap.put("profile_id",String.valueOf(mydata.get(i).getId()));
                    playloadMap.put("multiplier",String.valueOf(mydata.get(i).getBandwidthMultiplier()));
                    jsonEncoder = new JsonEncoder(playloadMap);
                    strings[i]=jsonEncoder.getJson();
                }
                Gson gson = new Gson();
                String g=gson.toJson(strings);

                playloadMap.clear();
                playloadMap.put("multipliers", g);
                jsonEncoder = new JsonEncoder(playloadMap);
                // The replacements remove every backslash and the quotes around the embedded
                // array, around each embedded object and after each colon, so the nested strings
                // read as raw arrays and objects inside the multipliers value.
                String jsonz= jsonEncoder.getJson().replace("\\","").replace("}\",\"{","},{").replace("\"[\"","[").replace("\"]\"","]").replace(":\"",":").replace("\"}","}").replace("\",\"",",\"");

                submit(jsonz);
            }
        });

        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String text = txt_progress_limit.getText().toString();
                // The field takes at most 9 digits, so parseInt always has an int here.
                if (!text.isEmpty() && Integer.parseInt(text)==100){
                    // Set a different value first so the text watcher fires again for 100
                    txt_progress_limit.setText("101");

                    txt_progress_limit.setText("100");
                    return;
                }

                // Any other text, including an empty field, becomes 100; the text watcher then
                // moves the slider, which rescales every profile.
                txt_progress_limit.setText("100");

            }
        });
        txt_progress_limit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty field leaves the slider where it is, so clearing the text does not
                // reset the rates.
                if (s.length() == 0) {
                    return;
                }

                // A typed value above the slider maximum raises the maximum first, since
                // setProgress would otherwise clamp it; the field takes at most 9 digits, so the
                // value always fits an int.
                if (Integer.parseInt(s.toString())>progress_limit.getMax()){

                    progress_limit.setMax(Integer.parseInt(s.toString()));
                }
                // A programmatic setProgress still calls onProgressChanged, so typing a value
                // rescales the profiles just as dragging does.
                progress_limit.setProgress(Integer.parseInt(s.toString()));

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });






        getData();

    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Clears the night-mode bits for API levels 21 to 24 (N_MR1 itself is excluded), so on
        // those versions the activity always gets a non-night configuration.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1){
            overrideConfiguration.uiMode = overrideConfiguration.uiMode
                    & (~Configuration.UI_MODE_NIGHT_MASK);
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    private void getData() {
        progressDialog.show();
        // A fresh Retrofit client is built on each call, with the default Gson converter.
        APIService mAPIService= new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(APIService.class);
        mAPIService.get_profiles_speed("Bearer "+ApiUtils.KEY).enqueue(new Callback<ProfilesSpeedModel>() {
            @Override
            public void onResponse(Call<ProfilesSpeedModel> call, Response<ProfilesSpeedModel> response) {
                progressDialog.dismiss();
                // On an HTTP error the dialog is shown and the current list and adapter stay as
                // they were.
                if (!response.isSuccessful()) {
                    new KAlertDialog(SpeedChangeActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.error) + " 3")
                            .setContentText(getString(R.string.unable_to_get_licence) + response.message())
                            .show();
                    return;
                }

                ProfilesSpeedModel mData=response.body();
                // A body whose status is not 200 dismisses the dialog and shows nothing else.
                if (mData.getStatus()==200){
                    mydata.clear();
                    mydata=mData.getData();
                    for (int i = 0; i < mydata.size(); i++) {
                            double downrate =mydata.get(i).getDownrate();
                            double uprate =mydata.get(i).getUprate();
                            // The factor is rate divided by 100, so the slider's value of 100
                            // reproduces the server's rate exactly.
                            mydata.get(i).setMultiplayer_down(downrate/100);
                            mydata.get(i).setMultiplayer_up(uprate/100);


                    }
                   customAdapter = new CustomAdapterProfilesSpeed(SpeedChangeActivity.this, R.layout.custom_speed_editor_item, mydata);
                    list_view.setAdapter(customAdapter);


                }





            }

            @Override
            public void onFailure(Call<ProfilesSpeedModel> call, Throwable t) {
                progressDialog.dismiss();
                new KAlertDialog(SpeedChangeActivity.this, KAlertDialog.ERROR_TYPE).setTitleText("Error").setContentText(t.getMessage()).show();

            }
        });
    }

    /**
     * mJson is placed inside single quotes in a javascript: URL, so it is passed to the page's key
     * function as a string literal.
     */
    private void submit(String mJson) {

        progressDialog.setTitle(getString(R.string.wait));
        progressDialog.setMessage(getString(R.string.sending_data));

        progressDialog.show();
        // Cleared before the page loads, so the polling below waits for a value set during this
        // submission rather than reusing one from an earlier one.
        ApiUtils.PAYLOAD = null;
        webView.loadUrl("file:///android_asset/WWW/index2.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs only after the page has finished loading, so key exists when it is called;
                // polling starts right after.
                webView.loadUrl("javascript:key('" + mJson + "')");
                waitForPlayLoad();

            }
        });
    }
    //Here we will get the playload
    private void waitForPlayLoad(){
        // The no-argument Handler binds to the calling thread's looper; here that is the main
        // thread, since onPageFinished runs on it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Polling stops once the activity is destroyed, so no request is sent and no
                // dialog is shown for a closed screen.
                if (isDestroyed()) return;
                // Re-posts itself every 1000 ms until the payload is set, with no limit on the
                // number of tries.
                if (ApiUtils.PAYLOAD == null) {
                    Log.d("Repeat in Add User", "to get Playload");
                    waitForPlayLoad();
                }else {
                    post_the_data();

                }
            }
        }, 1000);
    }
    private void post_the_data(){

        // A lenient Gson accepts response JSON that strict parsing would reject.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        APIService mAPIService= new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build().create(APIService.class);
        // The payload string is wrapped in a PayloadBody and sent with the same bearer token as
        // getData.
        mAPIService.change_speed(new PayloadBody(ApiUtils.PAYLOAD),"Bearer "+ApiUtils.KEY).enqueue(new Callback<ChargeModel>() {
            @Override
            public void onResponse(Call<ChargeModel> call, Response<ChargeModel> response) {
                progressDialog.dismiss();

                if (!response.isSuccessful()) {
                    new KAlertDialog(SpeedChangeActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message())
                            .show();
                    return;
                }
                ChargeModel c=response.body();
                // Status 200 shows the success dialog; any other status shows a warning with the
                // server's message, and HTTP errors are handled above.
                if (c.getStatus()==200){
                    KAlertDialog pDialog = new KAlertDialog(SpeedChangeActivity.this, KAlertDialog.SUCCESS_TYPE);
                    pDialog.setTitleText(getString(R.string.nice))
                            .setContentText(getString(R.string.speed_applied));

                    pDialog.show();
                }else {

                    new KAlertDialog(SpeedChangeActivity.this, KAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(c.getMessage())
                            .show();
                }
            }
            @Override
            public void onFailure(Call<ChargeModel> call, Throwable t) {
                progressDialog.dismiss();
                new KAlertDialog(SpeedChangeActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage())
                        .show();
                Log.d("Errorrr", String.valueOf(t.getMessage()));

            }

        });
    }
}
