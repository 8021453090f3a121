/*
 * Shows how much licence time remains, using the days, hours and minutes string extras of the
 * starting intent, and closes when the finish button is pressed.
 */
package com.braledor.sas4_manager.Dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.braledor.sas4_manager.R;

public  class LicenceWarningActivity extends AppCompatActivity {
    TextView txt_time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licence_warning);
        txt_time = findViewById(R.id.txt_time);

        String hours = getIntent().getStringExtra("hours");
        String minutes = getIntent().getStringExtra("minutes");
        String days = getIntent().getStringExtra("days");
        String time;
        // The language string resource sets the order. For "en" the text runs days, hours,
        // minutes, with each number before its unit word; otherwise minutes come first and each
        // unit word precedes its number. A missing extra is concatenated as "null".
        if(getString(R.string.language).equals("en"))
        {
            time= days + " "+getString(R.string.day)+"  " + hours + " "+getString(R.string.hour)+"  " + minutes + " "+getString(R.string.minute);
        }
        else
        {
            time= getString(R.string.minute)+" " + minutes + "  "+getString(R.string.hour)+" " + hours + "  " +getString(R.string.day)+" "+ days;
        }
        txt_time.setText(time);
        findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
