/*
 * Hosts the manager's home screen after login and loads what its tabs need through a chain of
 * requests, each started only from the previous one's success. checkLicence, run only while
 * LICENCE_CHECKED is false, compares the licence server's id with the licence from the code
 * server. getLicenceDate keeps the expiry in licenceCheckModel and opens a warning when fewer than
 * seven days remain, getAuthData keeps the manager's data in AUTH_MODEL, and setupViewPager then
 * builds the three tabs. A failure shows a dialog and ends the chain, and a licence mismatch logs
 * out and ends the process.
 */
package com.braledor.sas4_manager.Activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.kinda.alert.KAlertDialog;
import com.braledor.sas4_manager.Activities.Cards.CardsActivity;
import com.braledor.sas4_manager.Adapters.ViewPagerAdapter;
import com.braledor.sas4_manager.Dialogs.LicenceWarningActivity;
import com.braledor.sas4_manager.Fragments.Dashboard2Fragment;
import com.braledor.sas4_manager.Fragments.DashboardFragment;
import com.braledor.sas4_manager.Fragments.ProfileFragment;
import com.braledor.sas4_manager.Models.AuthModel;
import com.braledor.sas4_manager.Models.LicenceCheck.LicenceCheckModel;
import com.braledor.sas4_manager.Models.LicenceModel;
import com.braledor.sas4_manager.NetworkService.APIService;
import com.braledor.sas4_manager.NetworkService.ApiUtils;
import com.braledor.sas4_manager.NetworkService.DateDifference;
import com.braledor.sas4_manager.NetworkService.ExitDialog;
import com.braledor.sas4_manager.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Main screen: checks the licence (when Splash has not), loads the licence date and the manager's
 * data, then shows the dashboard, statistics and profile tabs.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Manager data from getAuthData, shared through this static field with other screens;
     * ChargeActivity reads the manager's first name from it. Null until that call succeeds.
     */
    public static AuthModel AUTH_MODEL;
    /**
     * Licence expiry reply from getLicenceDate, kept statically for the fragments.
     */
    public static LicenceCheckModel licenceCheckModel;
    /**
     * Static, so it lasts as long as the process: once a match sets it, later MainActivity starts
     * skip checkLicence until LoginActivity resets it for a new code.
     */
    public static boolean LICENCE_CHECKED = false;

    Toolbar toolbar;
    TabLayout tab_layout;
    ViewPager view_pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tab_layout = findViewById(R.id.tab_layout);
        view_pager = findViewById(R.id.view_pager);

        toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.main_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.system_service) {
                    startActivity(new Intent(MainActivity.this, SystemServiceActivity.class));
                } else if (item.getItemId() == R.id.speed_change) {
                    startActivity(new Intent(MainActivity.this, SpeedChangeActivity.class));
                } else if (item.getItemId() == R.id.cards) {
                    startActivity(new Intent(MainActivity.this, CardsActivity.class));
                }
                // Returns false for every item, including after starting an activity.
                return false;
            }
        });

        // Both branches lead to getLicenceDate; checkLicence gets there only when the ids match.
        if (!LICENCE_CHECKED) {
            checkLicence();
        } else {
            getLicenceDate();
        }
    }

    //the server's licence id must belong to the code the manager logged in with
    private void checkLicence() {
        new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_LICENCE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(APIService.class)
                .getLicence().enqueue(new Callback<LicenceModel>() {
            @Override
            public void onResponse(Call<LicenceModel> call, Response<LicenceModel> response) {
                if (!response.isSuccessful()) {
                    new KAlertDialog(MainActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(getString(R.string.unable_to_get_licence) + response.message())
                            .show();
                    return;
                }
                // The licence server's id minus 512 must equal ApiUtils.PORT as text; for example,
                // an id of 1536 gives "1024", which must be exactly the string the code server
                // returned.
                if (!String.valueOf(response.body().getData().getLid() - 512).equals(ApiUtils.PORT)) {
                    new KAlertDialog(MainActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.error))
                            .setContentText(getString(R.string.wrong_licence))
                            .show();
                    // A mismatch shows the error and schedules logout and exit; the chain stops
                    // here, so no tab is built.
                    finish1();
                    return;
                }
                // Set only after a match, so later starts go straight to getLicenceDate.
                LICENCE_CHECKED = true;
                getLicenceDate();
            }

            @Override
            public void onFailure(Call<LicenceModel> call, Throwable t) {
                new KAlertDialog(MainActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage())
                        .show();
            }
        });
    }

    private void getLicenceDate() {
        new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(APIService.class)
                .get_licence_date("Bearer " + ApiUtils.KEY).enqueue(new Callback<LicenceCheckModel>() {
            @Override
            public void onResponse(Call<LicenceCheckModel> call, Response<LicenceCheckModel> response) {
                if (!response.isSuccessful()) {
                    new KAlertDialog(MainActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(getString(R.string.unable_to_get_licence) + response.message())
                            .show();
                    return;
                }
                licenceCheckModel = response.body();

                //warn when fewer than 7 days of the licence remain
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                DateDifference dateDifference = new DateDifference(licenceCheckModel.getData().getExp(), now, true);
                // Both parts are needed: years 0 and days 3 open the warning with "3" as its days
                // extra, while years 0 and days 12, or any non-zero year count, skip it.
                if (dateDifference.getDifference_In_Years() == 0 && dateDifference.getDifference_In_Days() < 7) {
                    Intent i = new Intent(MainActivity.this, LicenceWarningActivity.class);
                    i.putExtra("days", String.valueOf(dateDifference.getDifference_In_Days()));
                    i.putExtra("hours", String.valueOf(dateDifference.getDifference_In_Hours()));
                    i.putExtra("minutes", String.valueOf(dateDifference.getDifference_In_Minutes()));
                    startActivity(i);
                }
                // Runs whether or not the warning was opened, so the tabs still load behind it.
                getAuthData();
            }

            @Override
            public void onFailure(Call<LicenceCheckModel> call, Throwable t) {
                new KAlertDialog(MainActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage())
                        .show();
            }
        });
    }

    private void getAuthData() {
        new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(APIService.class)
                .getAuth("Bearer " + ApiUtils.KEY).enqueue(new Callback<AuthModel>() {
            @Override
            public void onResponse(Call<AuthModel> call, Response<AuthModel> response) {
                if (!response.isSuccessful()) {
                    new KAlertDialog(MainActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message())
                            .show();
                    return;
                }
                AUTH_MODEL = response.body();
                setupViewPager();
            }

            @Override
            public void onFailure(Call<AuthModel> call, Throwable t) {
                new KAlertDialog(MainActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage())
                        .show();
            }
        });
    }

    //the fragments read AUTH_MODEL and licenceCheckModel, so this runs after both are loaded
    private void setupViewPager() {
        // Three tabs in a fixed order: dashboard, statistics, profile.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new DashboardFragment(), getString(R.string.main_tab_dashboard));
        adapter.addFragment(new Dashboard2Fragment(), getString(R.string.main_tab_statistics));
        adapter.addFragment(new ProfileFragment(), getString(R.string.main_tab_profile));
        view_pager.setAdapter(adapter);
        tab_layout.setupWithViewPager(view_pager);
    }

    //the picture crop is started on this activity; its result belongs to ProfileFragment
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result only to ProfileFragment instances; other fragments never receive it.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Waits 5000 ms, so the wrong-licence dialog stays up that long, then logs out through
     * ExitDialog, finishes, and ends the process with exit status 0.
     */
    private void finish1() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                new ExitDialog(MainActivity.this).logout();
                finish();

                System.exit(0);//terminate the app
            }
        }, 5000);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Same rule as LoginActivity: on API 21 through 24 the night bits of uiMode are cleared
        // before the configuration is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            // clear the night-mode bits on these versions
            overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
