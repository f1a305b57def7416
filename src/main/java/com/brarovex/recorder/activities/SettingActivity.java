/*
 * Activity that only inflates the activity_setting layout; it holds no state and adds no behaviour
 * of its own.
 */
package com.brarovex.recorder.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brarovex.recorder.R;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }
}
