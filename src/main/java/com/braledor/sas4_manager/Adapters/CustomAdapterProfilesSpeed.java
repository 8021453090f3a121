/*
 * Shows each speed profile with a SeekBar for its bandwidth multiplier, an editable number, and
 * download and upload limits scaled by that multiplier. Moving the bar updates the number when the
 * user drags it and recomputes both limits as rate / 100 × progress. It also writes the new value
 * into SpeedChangeActivity.mydata at the same position, so that static list must hold the profiles
 * in the same order as this adapter's list.
 */
package com.braledor.sas4_manager.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braledor.sas4_manager.Activities.SpeedChangeActivity;
import com.braledor.sas4_manager.Models.SpeedMonitor.ProfilesSpeedData;
import com.braledor.sas4_manager.R;

import java.util.List;

public class CustomAdapterProfilesSpeed extends ArrayAdapter<ProfilesSpeedData> {

    int resource;
    Context myContext;
    List<ProfilesSpeedData> mydata;


    public CustomAdapterProfilesSpeed(Context context, int resource, List<ProfilesSpeedData> mydata) {

        super(context, resource, mydata);
        myContext = context;
        this.mydata = mydata;
        this.resource = resource;


    }

    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(myContext);
        View v = layoutInflater.inflate(resource, null);
        TextView txtName = v.findViewById(R.id.txt_profile_name);
        EditText txt_progress_limit = v.findViewById(R.id.txt_progress_limit_1);
        TextView txt_downlimit = v.findViewById(R.id.txt_downlimit);
        TextView txt_uplimit = v.findViewById(R.id.txt_uplimit);
        SeekBar progress_limit = v.findViewById(R.id.progress_limit_1);

        txtName.setText(mydata.get(position).getName());

        // The long multiplier is truncated to int for the bar, whose maximum comes from the
        // profile's own progress limit.
        int progress = (int) mydata.get(position).getBandwidthMultiplier().longValue();
        progress_limit.setMax(mydata.get(position).getProgressLimit());
        progress_limit.setProgress(progress);
        txt_progress_limit.setText(String.valueOf(mydata.get(position).getBandwidthMultiplier()));

        double downrate = mydata.get(position).getDownrate();
        double uprate = mydata.get(position).getUprate();
        // Dividing by 100 makes progress 100 give the full rate; for example downrate 2048 at
        // progress 50 gives 20.48 × 50 = 1024, shown as "1 MB".
        double multiplayer_up = (uprate) / 100;
        txt_downlimit.setText(transTraffic(downrate));
        txt_uplimit.setText(transTraffic(uprate));
        double multiplayer_down = downrate / 100;


        // The listener is attached after setProgress, so the initial value does not trigger it.
        progress_limit.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The number field changes only for user drags, but both limit labels and the
                // stored multiplier update on every change.
                if (fromUser) {
                    txt_progress_limit.setText(String.valueOf(progress));
                }

                txt_downlimit.setText(transTraffic((multiplayer_down * progress)));
                txt_uplimit.setText(transTraffic((multiplayer_up * progress)));
                setProgressLimit(position, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        return v;

    }

    /**
     * Values of 1024 or more become whole MB, truncated; smaller values become whole KB. For
     * example 1536 gives "1 MB" and 900.7 gives "900 KB".
     */
    private String transTraffic(double value) {

        if (value >= 1024) {
            int mega = (int) (value / 1024);
            return mega + " MB";
        } else {
            int kilo = (int) (value);
            return kilo + " KB";
        }
    }

    /**
     * Writes to the static list in SpeedChangeActivity, not to this adapter's mydata.
     */
    private void setProgressLimit(int position, int progress){
        SpeedChangeActivity.mydata.get(position).setBandwidthMultiplier((long) progress);

    }

}
