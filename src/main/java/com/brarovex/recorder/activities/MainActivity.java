/*
 * Hosts a ViewPager of pages whose adapter is seeded from the R_SHARE_PRE preferences with the
 * open recording's seconds and state, which RecordingService keeps current. TabLayout mirrors
 * those pages, and the settings item starts SettingActivity. The same seconds value decides on
 * back whether the activity may close at once or must first show OnPressBackRecordDialogFragment,
 * because a count above zero means a recording is open.
 */
package com.brarovex.recorder.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.brarovex.recorder.R;
import com.brarovex.recorder.adapters.RecordPagerAdapter;
import com.brarovex.recorder.fragments.OnPressBackRecordDialogFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * The launcher: the Record and Listen tabs, the settings menu, and the back key's question while
 * a recording is open.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // When nothing has been stored, the adapter receives 0 seconds and STATE_RECORDING.
        SharedPreferences sharedPreferences = getSharedPreferences("R_SHARE_PRE", Context.MODE_PRIVATE);
        ViewPager viewPager = findViewById(R.id.record_pager);
        viewPager.setAdapter(new RecordPagerAdapter(getSupportFragmentManager(), this,
                sharedPreferences.getLong("R_SHARE_PRE_CURRENT_TIME", 0),
                sharedPreferences.getString("R_SHARE_PRE_CURRENT_STATE", "STATE_RECORDING")));
        TabLayout tabLayout = findViewById(R.id.record_tabs);
        // setupWithViewPager takes each tab's title from the adapter's page titles, so the tabs
        // always follow the pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.main_menu_settings) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The value is read fresh on each press instead of being kept from onCreate, because the
        // service's tick rewrites it every second; RecordingService.finish writes 0, which lets
        // back leave normally.
        if (getSharedPreferences("R_SHARE_PRE", Context.MODE_PRIVATE).getLong("R_SHARE_PRE_CURRENT_TIME", 0) > 0) {
            OnPressBackRecordDialogFragment.newInstance().show(getSupportFragmentManager(),
                    OnPressBackRecordDialogFragment.ON_PRESS_BACK_RECORD_DIALOG);
        } else {
            super.onBackPressed();
        }
    }
}
