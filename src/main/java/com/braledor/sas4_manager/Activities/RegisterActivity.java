/*
 * Shows the registration layout and nothing more; no listeners or data are set up.
 */
package com.braledor.sas4_manager.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.braledor.sas4_manager.R;

public class RegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
    }
}
