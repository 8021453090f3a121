/*
 * Lets a manager generate a series of refill cards or prepaid users from one form, in three steps.
 * On start it loads the managers, and once they arrive it loads the profiles, filling two spinners
 * whose selections set owner_id and profile_id. On the generate tap, the form is checked against
 * the permissions in MainActivity.AUTH_MODEL and gathered into playloadMap. submit turns the map
 * into JSON and hands it to a local page in a hidden WebView. waitForPlayLoad then polls the
 * shared ApiUtils.PAYLOAD until it is set, and post_the_data sends it to generate_cards.
 */
package com.braledor.sas4_manager.Activities.Cards;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kinda.alert.KAlertDialog;
import com.braledor.sas4_manager.Activities.MainActivity;
import com.braledor.sas4_manager.Models.ChargeModel;
import com.braledor.sas4_manager.Models.ListProfiles;
import com.braledor.sas4_manager.Models.UsersAvailableProfilesModel;
import com.braledor.sas4_manager.NetworkService.APIService;
import com.braledor.sas4_manager.NetworkService.ApiUtils;
import com.braledor.sas4_manager.NetworkService.JsonEncoder;
import com.braledor.sas4_manager.NetworkService.PayloadBody;
import com.braledor.sas4_manager.NetworkService.WebAppInterface;
import com.braledor.sas4_manager.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AddSeriesActivity extends AppCompatActivity {

    Button btn_generate;
    /**
     * The three size spinners each list 4, 6, 8, 10, 12 and 16; spinner_type index 0 means refill
     * card and index 1 means prepaid user.
     */
    MaterialSpinner spinner_pin_size, spinner_user_size, spinner_pass_size, spinner_type, spinner_managers, spinner_profiles;
    ProgressDialog progressDialog;
    Switch switch_mac_login, switch_user_equal_pass, switch_auto_active;
    /**
     * Both ids go into the payload as strings; each follows its spinner, starts at the first
     * loaded entry and stays null until that list has loaded.
     */
    String profile_id, owner_id;
    LinearLayout lay_auto_active;
    TextView txt_same_time_num, txt_expiration, txt_quantity, txt_value;

    private DatePickerDialog dialog;
    private DatePickerDialog.OnDateSetListener mDateSetListener;

    /**
     * Rebuilt on every generate tap; all values are strings, and submit turns the exact strings
     * "true", "false" and "null" into JSON literals.
     */
    private HashMap<String, String> playloadMap = new HashMap<>();
    /**
     * A hidden page whose script is run from submit, so it must keep JavaScript enabled.
     */
    WebView web_encode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_series);

        // One dialog serves both loading the managers and sending the series; submit swaps its
        // title and message.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.wait));
        progressDialog.setMessage(getString(R.string.getting_data));

        spinner_managers = findViewById(R.id.spinner_managers);
        spinner_profiles = findViewById(R.id.spinner_profiles);
        spinner_pin_size = findViewById(R.id.spinner_pin_size);
        spinner_user_size = findViewById(R.id.spinner_user_size);
        spinner_pass_size = findViewById(R.id.spinner_pass_size);
        spinner_type = findViewById(R.id.spinner_type);

        lay_auto_active = findViewById(R.id.lay_auto_active);
        switch_auto_active = findViewById(R.id.switch_auto_active);
        switch_user_equal_pass = findViewById(R.id.switch_user_equal_pass);
        switch_mac_login = findViewById(R.id.switch_mac_login);

        txt_expiration = findViewById(R.id.txt_expiration);
        txt_same_time_num = findViewById(R.id.txt_same_time_num);
        txt_value = findViewById(R.id.txt_value);
        txt_quantity = findViewById(R.id.txt_quantity);

        btn_generate = findViewById(R.id.btn_generate);

        // Attaches the auto-activate listener before any later code checks that switch, so forced
        // changes also update the layout.
        initSwich();

        spinner_pin_size.setItems(4, 6, 8, 10, 12, 16);
        spinner_user_size.setItems(4, 6, 8, 10, 12, 16);
        spinner_pass_size.setItems(4, 6, 8, 10, 12, 16);
        // Index 1 selects 6 in each size list.
        spinner_pin_size.setSelectedIndex(1);
        spinner_user_size.setSelectedIndex(1);
        spinner_pass_size.setSelectedIndex(1);

        spinner_type.setItems(getString(R.string.refill_card), getString(R.string.prepaid_user));
        spinner_type.setSelectedIndex(0);

        web_encode = findViewById(R.id.web_encode);
        web_encode.getSettings().setJavaScriptEnabled(true);
        web_encode.setWebChromeClient(new WebChromeClient());
        // Exposes a WebAppInterface to the page under the name "Android".
        web_encode.addJavascriptInterface(new WebAppInterface(getApplicationContext()), "Android");

        mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are zero-based, so January arrives as 0 and is written as 1.
                month = month + 1;
                String format = year + "-" + month + "-" + day;
                // The text is unpadded, for example month 3 rather than 03; the picker's
                // yyyy-MM-dd parse still accepts it because hyphens separate the numeric fields.
                txt_expiration.setText(replaceArabicNumbers(format));
            }
        };

        findViewById(R.id.img_date_picker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker at the date already in the field. An empty or unreadable field
                // throws ParseException and falls back to today.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                try {
                    c.setTime(sdf.parse(txt_expiration.getText().toString()));
                } catch (ParseException e) {
                    c = Calendar.getInstance();  //use today
                    e.printStackTrace();
                }
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                dialog = new DatePickerDialog(
                        AddSeriesActivity.this,
                        android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                        mDateSetListener,
                        year, month, day);

                // Gives the Holo dialog a transparent window background instead of the default
                // frame.
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT)
                );
                dialog.show();
            }
        });

        btn_generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only expiration, quantity and value are required; the same-time number is sent
                // as typed, even if empty.
                if (TextUtils.isEmpty(txt_expiration.getText()) || TextUtils.isEmpty(txt_quantity.getText()) || TextUtils.isEmpty(txt_value.getText())) {
                    Toast.makeText(AddSeriesActivity.this, getString(R.string.enter_all_data), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Each type needs its own permission: index 0 needs prm_cards_generate_refill and
                // index 1 needs prm_cards_generate_user.
                if (!MainActivity.AUTH_MODEL.getPermissions().contains("prm_cards_generate_refill") && spinner_type.getSelectedIndex() == 0) {
                    Toast.makeText(AddSeriesActivity.this, getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!MainActivity.AUTH_MODEL.getPermissions().contains("prm_cards_generate_user") && spinner_type.getSelectedIndex() == 1) {
                    Toast.makeText(AddSeriesActivity.this, getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Clearing first stops keys from an earlier tap of the other type, such as
                // pin_size, from reaching a prepaid request.
                playloadMap.clear();
                // The type is sent as the spinner index, "0" or "1".
                playloadMap.put("type", String.valueOf(spinner_type.getSelectedIndex()));
                playloadMap.put("qty", txt_quantity.getText().toString());
                playloadMap.put("value", txt_value.getText().toString());
                // Adds a midnight time to the picked date to form a full timestamp.
                playloadMap.put("expiration", txt_expiration.getText().toString() + " 00:00:00");
                // Becomes a JSON null through the literal replacement in submit.
                playloadMap.put("prefix", "null");
                playloadMap.put("owner", owner_id);

                if (spinner_type.getSelectedIndex() == 0) {
                    // Sends the size shown at the selected index.
                    playloadMap.put("pin_size", String.valueOf(spinner_pin_size.getItems().get(spinner_pin_size.getSelectedIndex())));
                } else {
                    // Reads the value rather than the index: index 1 sends "6", not "1".
                    playloadMap.put("username_size", String.valueOf(spinner_user_size.getItems().get(spinner_user_size.getSelectedIndex())));
                    playloadMap.put("password_size", String.valueOf(spinner_pass_size.getItems().get(spinner_pass_size.getSelectedIndex())));
                    if (switch_mac_login.isChecked()) {
                        playloadMap.put("mac_login", "true");
                    } else {
                        // With MAC login off, the key becomes JSON null rather than false.
                        playloadMap.put("mac_login", "null");
                    }
                    if (switch_user_equal_pass.isChecked()) {
                        playloadMap.put("password_username", "true");
                    } else {
                        playloadMap.put("password_username", "false");
                    }
                    playloadMap.put("sim_sessions", txt_same_time_num.getText().toString());
                }

                // The profile id is sent only with auto-activation. For prepaid users the switch
                // is forced on, so they always carry profile_id.
                if (switch_auto_active.isChecked()) {
                    playloadMap.put("auto_activate", "true");
                    playloadMap.put("profile_id", profile_id);
                } else {
                    playloadMap.put("auto_activate", "false");
                }

                submit();
            }
        });

        // Switching the type swaps the pin and prepaid sections. Prepaid locks auto-activation on,
        // and returning to refill unlocks the switch but leaves it checked.
        spinner_type.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                if (position == 0) {
                    findViewById(R.id.lay_prepaid).setVisibility(View.GONE);
                    findViewById(R.id.lay_pin).setVisibility(View.VISIBLE);
                    switch_auto_active.setEnabled(true);
                } else {
                    findViewById(R.id.lay_prepaid).setVisibility(View.VISIBLE);
                    findViewById(R.id.lay_pin).setVisibility(View.GONE);
                    switch_auto_active.setChecked(true);
                    switch_auto_active.setEnabled(false);
                }
            }
        });

        // When the username doubles as the password, the separate password size is hidden.
        // password_size is still sent.
        switch_user_equal_pass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    findViewById(R.id.lay_pass).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.lay_pass).setVisibility(View.VISIBLE);
                }
            }
        });

        // Starts the load chain; profiles are fetched only after the managers succeed.
        getManagersData();
    }


    /**
     * Shows the profile section only while auto-activation is on; the profile inside it matters
     * only then.
     */
    private void initSwich() {
        switch_auto_active.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lay_auto_active.setVisibility(View.VISIBLE);
                } else {
                    lay_auto_active.setVisibility(View.GONE);
                }
            }
        });
    }

    private void getManagersData() {

        // The dialog is dismissed in both callbacks below, before the profile request starts.
        progressDialog.show();

        Retrofit mRetrofitAdapter = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService mServices = mRetrofitAdapter.create(APIService.class);

        // The token from ApiUtils.KEY goes in as a Bearer authorization value.
        Call<CardsManagersModel> apiCall = mServices.get_managers("Bearer " + ApiUtils.KEY);

        apiCall.enqueue(new Callback<CardsManagersModel>() {
            @Override
            public void onResponse(Call<CardsManagersModel> call, Response<CardsManagersModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    new KAlertDialog(AddSeriesActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.error) + " 3")
                            .setContentText(getString(R.string.unable_to_get_licence) + response.message())
                            .show();
                } else {
                    CardsManagersModel model = response.body();
                    // Only a body whose get0() equals 200 counts as success; any other value shows
                    // a toast and leaves the spinners empty.
                    if (model.get0() == 200L) {
                        fill_managers_spinner(model.getData());
                    } else {
                        Toast.makeText(AddSeriesActivity.this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<CardsManagersModel> call, Throwable t) {
                progressDialog.dismiss();
                new KAlertDialog(AddSeriesActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText("Error")
                        .setContentText(t.getMessage())
                        .show();
            }
        });

    }

    /**
     * Expects a non-empty list, because the first manager's id becomes owner_id to match the
     * spinner's first entry. It then starts the profile request.
     */
    private void fill_managers_spinner(List<CardsManagersData> list) {
        List<String> managers_names = new ArrayList<>();
        for (CardsManagersData m : list) {
            managers_names.add(m.getUsername());
        }
        spinner_managers.setItems(managers_names);
        initSpinnerManagers(list);
        owner_id = String.valueOf(list.get(0).getId());
        get_user_profiles();
    }

    private void initSpinnerManagers(final List<CardsManagersData> managers) {
        spinner_managers.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // The position indexes the same list the names were built from, so names and ids
                // stay aligned.
                owner_id = String.valueOf(managers.get(position).getId());
            }
        });
    }

    /**
     * Runs without the progress dialog, which was already dismissed when the managers arrived.
     */
    private void get_user_profiles() {
        Retrofit mRetrofitAdapter = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService mServices = mRetrofitAdapter.create(APIService.class);

        Call<UsersAvailableProfilesModel> apiCall = mServices.get_user_profiles("Bearer " + ApiUtils.KEY, "4");
        apiCall.enqueue(new Callback<UsersAvailableProfilesModel>() {
            @Override
            public void onResponse(Call<UsersAvailableProfilesModel> call, Response<UsersAvailableProfilesModel> response) {
                if (!response.isSuccessful()) {
                    new KAlertDialog(AddSeriesActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message())
                            .show();
                } else {
                    UsersAvailableProfilesModel model = response.body();
                    // A status of 200 fills the profile spinner; any other status shows a toast
                    // and leaves profile_id null.
                    if (model.getStatus() == 200L) {
                        fill_profiles_spinner(model.getData());
                    } else {
                        Toast.makeText(AddSeriesActivity.this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(Call<UsersAvailableProfilesModel> call, Throwable t) {
                new KAlertDialog(AddSeriesActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage())
                        .show();
            }
        });
    }

    /**
     * Defaults profile_id to the first profile, matching the spinner's initial index; an empty
     * list leaves it null.
     */
    private void fill_profiles_spinner(List<ListProfiles> list) {
        List<String> profiles_names = new ArrayList<>();
        for (ListProfiles p : list) {
            profiles_names.add(p.getName());
        }
        spinner_profiles.setItems(profiles_names);

        if (!list.isEmpty()) profile_id = String.valueOf(list.get(0).getId());
        initSpinnerProfiles(list);
    }

    private void initSpinnerProfiles(final List<ListProfiles> profiles_names) {
        spinner_profiles.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Positions map straight into the profile list, the same order as the spinner
                // names.
                profile_id = String.valueOf(profiles_names.get(position).getId());
            }
        });
    }

    /**
     * Encodes the payload through the page, then starts polling. The progress dialog stays up
     * until post_the_data gets an answer.
     */
    private void submit() {
        progressDialog.setTitle(getString(R.string.wait));
        progressDialog.setMessage(getString(R.string.sending_data));
        progressDialog.show();

        // Resetting the shared payload first keeps the poll from sending a payload left over from
        // an earlier submission.
        ApiUtils.PAYLOAD = null;
        JsonEncoder encoder = new JsonEncoder(playloadMap);
        // For example, {"auto_activate":"true"} becomes {"auto_activate":true}, and
        // "prefix":"null" becomes "prefix":null.
        final String finalJson = encoder.getJson().replace(":\"true\"", ":true")
                .replace(":\"null\"", ":null")
                .replace(":\"false\"", ":false");
        web_encode.loadUrl("file:///android_asset/WWW/index2.html");
        web_encode.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Passes the JSON to the page's key function inside single quotes once the page
                // has loaded, then starts the one-second poll.
                web_encode.loadUrl("javascript:key('" + finalJson + "')");
                waitForPlayLoad();
            }
        });
    }

    /**
     * Checks once a second until the page has produced a payload; it stops once the screen is
     * gone.
     */
    private void waitForPlayLoad() {
        // The Handler is made on the thread that calls it, here the WebView callback's main
        // thread. Each retry posts a fresh delayed task rather than looping.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) return;
                if (ApiUtils.PAYLOAD == null) {
                    Log.d("Repeat in Add User", "to get Playload");
                    waitForPlayLoad();
                } else {
                    post_the_data();
                }
            }
        }, 1000);
    }

    /**
     * Sends the payload in a PayloadBody with the Bearer key. Lenient Gson lets slightly malformed
     * JSON replies still parse.
     */
    private void post_the_data() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit mRetrofitAdapter = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        APIService mServices = mRetrofitAdapter.create(APIService.class);
        Call<ChargeModel> apiCall = mServices.generate_cards(new PayloadBody(ApiUtils.PAYLOAD), "Bearer " + ApiUtils.KEY);
        apiCall.enqueue(new Callback<ChargeModel>() {
            @Override
            public void onResponse(Call<ChargeModel> call, Response<ChargeModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    new KAlertDialog(AddSeriesActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message())
                            .show();
                } else {
                    ChargeModel model = response.body();
                    // A status of 200 shows the success dialog; any other status shows the
                    // server's own message as a warning.
                    if (model.getStatus() == 200L) {
                        KAlertDialog pDialog = new KAlertDialog(AddSeriesActivity.this, KAlertDialog.SUCCESS_TYPE);
                        pDialog.setTitleText(getString(R.string.nice))
                                .setContentText(getString(R.string.cards_generated));
                        pDialog.show();
                    } else {
                        new KAlertDialog(AddSeriesActivity.this, KAlertDialog.WARNING_TYPE)
                                .setTitleText(getString(R.string.something_went_wrong))
                                .setContentText(model.getMessage())
                                .show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ChargeModel> call, Throwable t) {
                // Network or parse failures end the wait too, so the dialog never stays open after
                // a reply or error.
                progressDialog.dismiss();
                new KAlertDialog(AddSeriesActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage())
                        .show();
                Log.d("Errorrr", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Maps each Arabic-Indic digit and the Arabic decimal separator to its ASCII form; other
     * characters pass through unchanged.
     */
    private String replaceArabicNumbers(String dateSt) {
        dateSt = dateSt.replaceAll("٠", "0")
                .replaceAll("١", "1")
                .replaceAll("٢", "2")
                .replaceAll("٣", "3")
                .replaceAll("٤", "4")
                .replaceAll("٥", "5")
                .replaceAll("٦", "6")
                .replaceAll("٧", "7")
                .replaceAll("٨", "8")
                .replaceAll("٩", "9")
                .replaceAll("٫", ".");
        return dateSt;
    }

    /**
     * Runs before the activity's resources are set up. On API 21 to 24 (LOLLIPOP up to N_MR1),
     * clearing the night bits leaves the night setting undefined, while the other uiMode bits keep
     * their values.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        //clear the night mode bits on these API levels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
