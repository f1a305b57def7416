package com.brarovex.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.brarovex.recorder.services.RecordingService;
import com.brarovex.recorder.utils.SdFinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The host's part that Robolectric leaves to the tests: a microphone, the user's answers to the
 * permission question, the system running the services that the app starts, and media that the
 * players know.
 */
final class Host {
    static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ServiceController<RecordingService> mService;

    /** A microphone that gives a 440 Hz tone at the pace of real time. */
    static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInBytes * 1000L / (44100 * 2));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i + 1 < sizeInBytes; i += 2) {
                    short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * (i / 2) / 44100.0));
                    audioData[offsetInBytes + i] = (byte) sample;
                    audioData[offsetInBytes + i + 1] = (byte) (sample >> 8);
                }
                return sizeInBytes;
            }
        });
    }

    static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /** Runs every service start that the app asked for, as the system would, then idles. */
    void runServices() {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            if (mService == null) {
                mService = Robolectric.buildService(RecordingService.class).create();
            }
            mService.get().onStartCommand(intent, 0, 1);
            if (shadowOf(mService.get()).isStoppedBySelf()) {
                mService.destroy();
                mService = null;
            }
        }
        idle(Duration.ZERO);
    }

    RecordingService service() {
        return mService == null ? null : mService.get();
    }

    /** Taps a button of the service's notification. */
    void clickNotification(int buttonId) {
        Application application = RuntimeEnvironment.getApplication();
        View view = shadowOf(service()).getLastForegroundNotification().contentView
                .apply(application, new FrameLayout(application));
        view.findViewById(buttonId).performClick();
        runServices();
    }

    /** The window manager's word that the activity's window is shown, which Robolectric leaves out. */
    static void show(Activity activity) {
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle(Duration.ZERO);
    }

    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle(Duration.ZERO);
    }

    static File recordingsFolder() {
        return new File(SdFinder.SDPathApp());
    }

    /** A short WAV file in the app folder that the players know to last durationMs. */
    static File recording(String name, long durationMs) throws IOException {
        File dir = recordingsFolder();
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[44]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return file;
    }
}
