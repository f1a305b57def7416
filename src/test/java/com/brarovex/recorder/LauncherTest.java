/*
 * Checks under Robolectric that MainActivity shows exactly two tabs, titled Record and Listen, and
 * that the settings menu item starts SettingActivity, which is then built from that intent.
 */
package com.brarovex.recorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brarovex.recorder.activities.MainActivity;
import com.brarovex.recorder.activities.SettingActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void showsRecordAndListenTabsAndOpensSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.record_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Record", tabs.getTabAt(0).getText().toString());
        assertEquals("Listen", tabs.getTabAt(1).getText().toString());

        // clickMenuItem goes through onOptionsItemSelected, so this runs the settings branch
        // there.
        shadowOf(activity).clickMenuItem(R.id.main_menu_settings);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        // No assertion follows: this line fails the test only if SettingActivity throws while it
        // is created and set up with the started intent.
        Robolectric.buildActivity(SettingActivity.class, started).setup();
    }
}
