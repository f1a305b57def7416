/*
 * Exercises the record tab and RecordingService together under Robolectric, with a microphone from
 * Host.microphone that fills buffers with a tone at real-time pace. Each tap is followed by
 * Host.runServices, which feeds the started intents to a single service instance and destroys it
 * once it stops itself. The main looper's clock drives both the service tick and the on-screen
 * chronometer, while real sleeps give the recording thread time to write bytes. Tests check the
 * prompt, buttons, clock, preferences, notification layout and the files in the recordings folder,
 * down to the bytes of the WAV header.
 */
package com.brarovex.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.brarovex.recorder.activities.MainActivity;
import com.brarovex.recorder.fragments.OnPressBackRecordDialogFragment;
import com.brarovex.recorder.services.RecordingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    private final Application mApplication = RuntimeEnvironment.getApplication();
    /**
     * Keeps the service controller between taps for the length of one test.
     */
    private final Host mHost = new Host();
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() {
        Host.microphone();
        Host.grantPermissions();
        start();
    }

    @After
    public void tearDown() {
        // A service still running is cancelled, so its thread stops and its file is deleted before
        // the next test.
        if (mHost.service() != null) {
            mApplication.startService(new Intent(mApplication, RecordingService.class)
                    .setAction("ACTION_CANCEL_FOREGROUND_SERVICE"));
            mHost.runServices();
        }
        // Clears the microphone source that setUp installed.
        ShadowAudioRecord.clearSource();
    }

    private void start() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        Host.show(mActivity);
    }

    private void restart() {
        // Destroying and rebuilding the activity leaves the preferences and the service in place,
        // which is what lets the recreate tests see the stored seconds and state.
        mController.pause().stop().destroy();
        start();
    }

    private void tap(int id) {
        mActivity.findViewById(id).performClick();
        // Started services are only queued by Robolectric, so each tap drains the queue right
        // away.
        mHost.runServices();
    }

    private String clock() {
        return ((Chronometer) mActivity.findViewById(R.id.chronometerTimer)).getText().toString();
    }

    private String prompt() {
        return ((TextView) mActivity.findViewById(R.id.recordPromptText)).getText().toString();
    }

    private boolean shown(int id) {
        return mActivity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private SharedPreferences preferences() {
        return mApplication.getSharedPreferences("R_SHARE_PRE", Context.MODE_PRIVATE);
    }

    private File[] recordings() {
        File[] files = Host.recordingsFolder().listFiles();
        return files == null ? new File[0] : files;
    }

    private int notificationLayout() {
        return shadowOf(mHost.service()).getLastForegroundNotification().contentView.getLayoutId();
    }

    /**
     * The idle state after stop, cancel or a save from back; the -1 default makes a missing key
     * fail, so finish must actually have written 0.
     */
    private void assertReset() {
        assertEquals(mActivity.getString(R.string.record_prompt), prompt());
        assertFalse(shown(R.id.stopButton));
        assertFalse(shown(R.id.cancelButton));
        assertEquals(0, preferences().getLong("R_SHARE_PRE_CURRENT_TIME", -1));
        assertNull(mHost.service());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void recordStartsTheServiceIntoANewWavFile() {
        tap(R.id.recordButton);
        assertEquals(R.layout.notification_recording, notificationLayout());
        // The file exists at once because record writes the 44-byte placeholder before any audio
        // arrives.
        assertEquals(1, recordings().length);
        assertTrue(recordings()[0].getName().endsWith(".wav"));

        // Three seconds of looper time run three ticks, so both the stored count and the
        // chronometer read 3.
        Host.idle(Duration.ofSeconds(3));
        assertEquals("00:03", clock());
        assertTrue(prompt().startsWith("Recording."));
        assertTrue(shown(R.id.stopButton));
        assertTrue(shown(R.id.cancelButton));
        assertEquals(3, preferences().getLong("R_SHARE_PRE_CURRENT_TIME", 0));
        assertEquals("STATE_RECORDING", preferences().getString("R_SHARE_PRE_CURRENT_STATE", null));
    }

    @Test
    public void pauseFreezesTheClockAndResumeGoesOnInTheSameFile() {
        tap(R.id.recordButton);
        // A real sleep lets the recording thread write audio, which looper time does not advance.
        sleep(200);
        Host.idle(Duration.ofSeconds(2));
        // A second tap on record while recording pauses.
        tap(R.id.recordButton);
        assertEquals(mActivity.getString(R.string.recording_paused), prompt());
        assertEquals(R.layout.notification_pausing, notificationLayout());
        assertEquals("STATE_PAUSING", preferences().getString("R_SHARE_PRE_CURRENT_STATE", null));
        // The length taken while paused; the resume must grow this same file beyond it.
        long pausedLength = recordings()[0].length();
        // Three more seconds while paused leave the clock at 2, because pause removed the tick.
        Host.idle(Duration.ofSeconds(3));
        assertEquals("00:02", clock());

        // A third tap resumes, and record reuses the open file and AudioRecord.
        tap(R.id.recordButton);
        sleep(200);
        Host.idle(Duration.ofSeconds(1));
        // The fragment moves its own clock; a resume broadcast back would move it twice.
        assertEquals("00:03", clock());
        for (Intent broadcast : shadowOf(mApplication).getBroadcastIntents()) {
            assertFalse("ACTION_RESUME_FOREGROUND_SERVICE".equals(
                    broadcast.getStringExtra("com.brarovex.recorder.broadcast_action_intent")));
        }
        // Still one file, so the resume did not open a new one.
        assertEquals(1, recordings().length);
        assertTrue(recordings()[0].length() > pausedLength);
    }

    @Test
    public void stopKeepsAValidWavFileThatListenShows() throws IOException {
        tap(R.id.recordButton);
        // 300 ms of real time lets the tone source fill several reads, so the data size checked
        // below can be above zero.
        sleep(300);
        tap(R.id.stopButton);
        assertReset();

        File file = recordings()[0];
        byte[] bytes = new byte[44];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.readFully(bytes);
        }
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4));
        // Offset 4 holds the RIFF size, the file length less the 8 bytes of the RIFF id and the
        // size field.
        assertEquals(file.length() - 8, header.getInt(4));
        assertEquals("WAVE", new String(bytes, 8, 4));
        // Offset 24 is the sample rate field of the fmt chunk.
        assertEquals(44100, header.getInt(24));
        assertEquals("data", new String(bytes, 36, 4));
        // Offset 40 holds the data size, which covers every byte after the 44-byte header.
        assertEquals(file.length() - 44, header.getInt(40));
        assertTrue(header.getInt(40) > 0);

        ((androidx.viewpager.widget.ViewPager) mActivity.findViewById(R.id.record_pager)).setCurrentItem(1);
        // Paging to Listen after the stop must show the new file, which RecordLab reads from disk.
        Host.idle(Duration.ZERO);
        androidx.recyclerview.widget.RecyclerView list = mActivity.findViewById(R.id.record_audio_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void cancelThroughTheDialogDiscardsTheFile() {
        tap(R.id.recordButton);
        // Cancel first asks for confirmation; the positive button queues the cancel, which the
        // next runServices delivers.
        tap(R.id.cancelButton);
        Host.clickDialog(DialogInterface.BUTTON_POSITIVE);
        mHost.runServices();
        assertReset();
        // Cancel deletes the file after writing its header, so the folder ends up empty.
        assertEquals(0, recordings().length);
    }

    @Test
    public void notificationButtonsDriveTheServiceAndTheTab() {
        tap(R.id.recordButton);
        // Paused at this phase, the resume's two ticks and its shift bring the dots to the wrap.
        Host.idle(Duration.ofSeconds(3));
        // A notification tap goes straight to the service, and its broadcast is what must update
        // the tab's prompt.
        mHost.clickNotification(R.id.notification_pause);
        assertEquals(mActivity.getString(R.string.recording_paused), prompt());

        // The prompt is read right after a notification resume and again a second later; the two
        // must differ, so the tab's dots keep moving.
        mHost.clickNotification(R.id.notification_pausing_resume);
        String dots = prompt();
        Host.idle(Duration.ofSeconds(1));
        assertTrue(prompt().startsWith("Recording."));
        assertNotEquals(dots, prompt());
        assertEquals(R.layout.notification_recording, notificationLayout());

        mHost.clickNotification(R.id.notification_stop);
        assertReset();
        // Stop keeps the file, so one recording remains.
        assertEquals(1, recordings().length);

        tap(R.id.recordButton);
        // A new recording cancelled from the notification is deleted, so the count stays at 1.
        mHost.clickNotification(R.id.notification_cancel);
        assertReset();
        assertEquals(1, recordings().length);
    }

    @Test
    public void aRecreatedTabComesBackToARunningRecording() {
        tap(R.id.recordButton);
        Host.idle(Duration.ofSeconds(3));
        // The recreated tab rebuilds its clock from the stored 3 seconds and STATE_RECORDING, then
        // keeps counting.
        restart();
        assertEquals("00:03", clock());
        assertTrue(shown(R.id.stopButton));
        Host.idle(Duration.ofSeconds(1));
        assertEquals("00:04", clock());
    }

    @Test
    public void aRecreatedTabComesBackToAPausedRecordingWithAFrozenClock() {
        tap(R.id.recordButton);
        Host.idle(Duration.ofSeconds(2));
        tap(R.id.recordButton);
        // Recreated while paused, the tab reads STATE_PAUSING and must keep the clock still, so
        // two more seconds still show 00:02.
        restart();
        Host.idle(Duration.ofSeconds(2));
        assertEquals("00:02", clock());
        assertTrue(shown(R.id.stopButton));
        assertTrue(shown(R.id.cancelButton));

        // Tapping record on the recreated, paused tab resumes into the same file and stores
        // STATE_RECORDING again.
        tap(R.id.recordButton);
        assertEquals("STATE_RECORDING", preferences().getString("R_SHARE_PRE_CURRENT_STATE", null));
        assertEquals(1, recordings().length);
    }

    @Test
    public void aRefusedPermissionIsAskedForAgainInsteadOfRecording() {
        // Denying the permissions before the rebuild makes the new tab ask for all three as soon
        // as it is created.
        shadowOf(mApplication).denyPermissions(Host.PERMISSIONS);
        restart();
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        assertArrayEquals(Host.PERMISSIONS, request.requestedPermissions);
        int denied = PackageManager.PERMISSION_DENIED;
        // Answering with all three denied must show the request_permission toast.
        mActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{denied, denied, denied});
        Host.idle(Duration.ZERO);
        assertEquals(mActivity.getString(R.string.request_permission), ShadowToast.getTextOfLatestToast());

        // Record with the permissions still refused starts no service and asks again, which yields
        // a new request object.
        tap(R.id.recordButton);
        assertNull(mHost.service());
        assertNotSame(request, shadowOf(mActivity).getLastRequestedPermission());
    }

    @Test
    public void backWithoutARecordingLeaves() {
        mActivity.onBackPressed();
        // With the stored seconds at 0, onBackPressed takes the default path and finishes the
        // activity.
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void backWhileRecordingStaysOnCancelAndSavesOnSave() {
        tap(R.id.recordButton);
        // After one tick the stored seconds are 1, so back opens the question dialog.
        Host.idle(Duration.ofSeconds(1));
        mActivity.onBackPressed();
        Host.idle(Duration.ZERO);
        assertNotNull(mActivity.getSupportFragmentManager()
                .findFragmentByTag(OnPressBackRecordDialogFragment.ON_PRESS_BACK_RECORD_DIALOG));
        // The neutral button dismisses the question and leaves the recording running.
        Host.clickDialog(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(mActivity.isFinishing());
        assertNotNull(mHost.service());

        mActivity.onBackPressed();
        Host.idle(Duration.ZERO);
        // The positive button ends the recording, keeps its file and finishes the activity once
        // runServices has delivered the queued start.
        Host.clickDialog(DialogInterface.BUTTON_POSITIVE);
        mHost.runServices();
        assertTrue(mActivity.isFinishing());
        assertNull(mHost.service());
        assertEquals(1, recordings().length);
    }

    @Test
    public void backWhileRecordingDiscardsOnDiscard() {
        tap(R.id.recordButton);
        Host.idle(Duration.ofSeconds(1));
        mActivity.onBackPressed();
        Host.idle(Duration.ZERO);
        // The negative button ends the recording, deletes its file and finishes the activity.
        Host.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        mHost.runServices();
        assertTrue(mActivity.isFinishing());
        assertEquals(0, recordings().length);
    }
}
