/*
 * Shows the activity_add_series2 layout and nothing else; it keeps no state and makes no network
 * calls.
 */
package com.braledor.sas4_manager.Activities.Cards;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.braledor.sas4_manager.R;

public class AddSeries2Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_series2);
    }
}
