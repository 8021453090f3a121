/*
 * Builds a statistics dashboard from several independent asynchronous requests. Each request asks
 * the server for one named entity and writes the returned string into its own TextView. The five
 * user counts are requested only when the signed-in client id is 1, while the balance is always
 * requested. A successful balance response reveals the logo and statistics panel with an
 * animation. The logo comes from ApiUtils.LOGO_LINK through Picasso, with a bundled drawable as
 * fallback. The remaining licence time is worked out from MainActivity.licenceCheckModel's expiry
 * and the current time.
 */
package com.braledor.sas4_manager.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.kinda.alert.KAlertDialog;
import com.braledor.sas4_manager.Activities.MainActivity;
import com.braledor.sas4_manager.Models.DashboardModel;
import com.braledor.sas4_manager.NetworkService.APIService;
import com.braledor.sas4_manager.NetworkService.ApiUtils;
import com.braledor.sas4_manager.NetworkService.DateDifference;
import com.braledor.sas4_manager.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Dashboard2Fragment extends Fragment {
    TextView Active_users, onlineUsers, allUsers, expiredUsers, almostExpiredUsers, txt_time, myBalance;
    View view;
    ImageView imageView;
    ScrollView scroll_up_layout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dashboard2, container, false);
        allUsers = view.findViewById(R.id.txt_all_users);
        Active_users = view.findViewById(R.id.txt_active_users);
        onlineUsers = view.findViewById(R.id.txt_online_users);
        expiredUsers = view.findViewById(R.id.txt_expired_users);
        almostExpiredUsers = view.findViewById(R.id.txt_almost_finished_users);
        myBalance = view.findViewById(R.id.txt_balance_users);
        txt_time = view.findViewById(R.id.txt_time);
        imageView = view.findViewById(R.id.my_image);
        scroll_up_layout = view.findViewById(R.id.scroll_up_layout);
        // The logo and statistics panel stay hidden until the balance request succeeds, because
        // only that response calls startAnimating; if it fails, they stay hidden.
        scroll_up_layout.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);

        //user statistics are loaded only for client id 1
        if(MainActivity.AUTH_MODEL.getClient().getId() == 1)
        {
            // Each call sends its own request, so responses may arrive in any order; each one only
            // updates the TextView passed with it.
            get_Dashboard_Data("wd_users_count", allUsers);
            get_Dashboard_Data("wd_users_online", onlineUsers);
            get_Dashboard_Data("wd_users_active_count", Active_users);
            get_Dashboard_Data("wd_users_expiring_in_3_days", almostExpiredUsers);
            get_Dashboard_Data("wd_users_expired_count", expiredUsers);
        }
        get_Dashboard_Data("wd_balance", myBalance);

        // A null link uses the bundled logo. A Picasso load error, or an exception thrown while
        // starting the load, falls back to the same drawable.
        if (ApiUtils.LOGO_LINK == null) {
            imageView.setImageResource(R.drawable.logo);
        } else {
            try {
                Picasso.get().load(ApiUtils.LOGO_LINK).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        imageView.setImageResource(R.drawable.logo);
                    }
                });
            } catch (Exception e) {
                imageView.setImageResource(R.drawable.logo);
            }
        }

        //get licence validity
        putLicenceData();

        return view;
    }

    private void putLicenceData() {
        String LICENSE_EXPIRE_DAY = MainActivity.licenceCheckModel.getData().getExp();
        // Current device time in the default time zone, formatted yyyy-MM-dd HH:mm:ss and passed
        // to DateDifference after the licence expiry string.
        String datee = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        //time remaining until licence expiry
        DateDifference dateDifference = new DateDifference(LICENSE_EXPIRE_DAY, datee, true);
        txt_time = view.findViewById(R.id.txt_time);
        String hours = String.valueOf(dateDifference.getDifference_In_Hours());
        String minutes = String.valueOf(dateDifference.getDifference_In_Minutes());
        String days = String.valueOf(dateDifference.getDifference_In_Days());

        String time;
        // Same ordering rule as the licence warning screen: for "en" the order is days, hours,
        // minutes with the number before the unit; otherwise the order is minutes, hours, days
        // with the unit before the number.
        if(getString(R.string.language).equals("en"))
        {
            time= days + " "+getString(R.string.day)+"  " + hours + " "+getString(R.string.hour)+"  " + minutes + " "+getString(R.string.minute);
        }
        else
        {
            time= getString(R.string.minute)+" " + minutes + "  "+getString(R.string.hour)+" " + hours + "  " +getString(R.string.day)+" "+ days;
        }
        txt_time.setText(time);
    }

    /**
     * Builds a fresh Retrofit client on each call, using ApiUtils.BASE_URL and Gson conversion. It
     * sends the entity name with the bearer key from ApiUtils.KEY, and on success writes the
     * response's data string into txt.
     */
    private void get_Dashboard_Data(String entity, TextView txt) {
        APIService mAPIService = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIService.class);
        mAPIService.getDashboard("Bearer " + ApiUtils.KEY, entity).enqueue(new retrofit2.Callback<DashboardModel>() {
            @Override
            public void onResponse(Call<DashboardModel> call, Response<DashboardModel> response) {
                // Callbacks can arrive after the fragment is detached. getString and getContext
                // need an attached fragment, so late responses are dropped here.
                if (!isAdded()) return;

                // A non-2xx HTTP status shows an error dialog carrying the HTTP status message and
                // leaves txt unchanged.
                if (!response.isSuccessful()) {
                    new KAlertDialog(getContext(), KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message())
                            .show();
                    return;
                }
                DashboardModel dashboardModel = response.body();

                    txt.setText((dashboardModel.getData()));
                    // Only the balance response starts the reveal. The panel therefore appears
                    // even when the client id is not 1 and no user counts were requested.
                    if (entity.equals("wd_balance")) {
                        startAnimating();
                    }
            }

            @Override
            public void onFailure(Call<DashboardModel> call, Throwable t) {
                if (!isAdded()) return;
                // Network or parsing failure shows the throwable's message; a failure that arrives
                // after the fragment has detached shows nothing.
                new KAlertDialog(getContext(), KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage())
                        .show();
            }
        });
    }

    /**
     * Makes the logo and panel visible, then plays a 700 ms zoom-in on the logo and a 700 ms
     * fade-in-upward on the panel. With repeat(0), each animation plays once.
     */
    private void startAnimating() {
        imageView.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.ZoomIn)
                .duration(700)
                .repeat(0)
                .playOn(imageView);
        scroll_up_layout.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeInUp)
                .duration(700)
                .repeat(0)
                .playOn(scroll_up_layout);
    }
}
