/*
 * Builds the main activity under Robolectric and writes its title, tab labels, prompt text and the
 * visibility of three buttons to standard output, asserting nothing.
 */
package com.brarovex.recorder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brarovex.recorder.activities.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, and prints what the launcher shows:
 * mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // setup() drives the activity through create, start, resume and visible, so the views read
        // below reflect its resumed, laid-out state.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.record_tabs);
        System.out.println("== " + activity.getTitle() + " ==");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab: " + tabs.getTabAt(i).getText());
        }
        System.out.println("prompt: " + ((TextView) activity.findViewById(R.id.recordPromptText)).getText());
        // Each button is labelled by its content description rather than its id, and any
        // visibility other than VISIBLE, including INVISIBLE, prints as hidden.
        for (int id : new int[]{R.id.cancelButton, R.id.recordButton, R.id.stopButton}) {
            ImageButton button = activity.findViewById(id);
            System.out.println("button " + button.getContentDescription() + ": "
                    + (button.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        }
    }
}
