/*
 * Runs a start, pause, resume, stop and cancel cycle that is driven only by action strings in
 * start intents, sent by the app and by the buttons of its own notification. A background thread
 * copies microphone bytes into a RandomAccessFile after a 44-byte placeholder, and finish seeks
 * back to fill in the WAV header once the length is known. Progress is shared through the
 * R_SHARE_PRE preferences: a main-thread tick writes the elapsed seconds, and record and pause
 * write the state string that MainActivity reads when it rebuilds its pages.
 */
package com.brarovex.recorder.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.brarovex.recorder.R;
import com.brarovex.recorder.fragments.RecordFragment;
import com.brarovex.recorder.utils.SdFinder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records 16-bit mono PCM into a WAV file of SdFinder.SDPathApp() while in the foreground, and
 * tells RecordFragment what it did through RecordFragment.BROADCAST_ACTION.
 */
public class RecordingService extends Service {
    private static final String CHANNEL_ID = "recording";
    private static final int NOTIFICATION_ID = 1;
    /**
     * This value also goes into the header as the sample rate, and doubled, for two bytes per mono
     * 16-bit frame, as the byte rate.
     */
    private static final int SAMPLE_RATE = 44100;
    /**
     * A canonical PCM WAV header: a 12-byte RIFF part, a 24-byte fmt chunk and an 8-byte data
     * chunk head.
     */
    private static final int HEADER_SIZE = 44;

    /**
     * Bound to the main looper, so the tick runs on the main thread while the audio bytes move on
     * mRecordingThread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SharedPreferences mSharedPreferences;
    private AudioRecord mAudioRecord;
    private Thread mRecordingThread;
    /**
     * volatile because the main thread clears it to end the recording thread's loop, which reads
     * it on every pass.
     */
    private volatile boolean mRecording = false;
    private RandomAccessFile mWavFile;
    private File mFile;
    /**
     * Reset only when a new file is opened, so the count carries over a pause.
     */
    private long mSeconds;

    /**
     * Counts the seconds recorded and keeps them in the preferences for RecordFragment.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mSeconds++;
            mSharedPreferences.edit().putLong("R_SHARE_PRE_CURRENT_TIME", mSeconds).apply();
            // Reposting itself forms a one-second chain that stopRecordingThread breaks with
            // removeCallbacks; after three ticks the preference reads 3.
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mSharedPreferences = getSharedPreferences("R_SHARE_PRE", Context.MODE_PRIVATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches no branch, so the call does nothing.
        String action = intent == null ? null : intent.getAction();
        if ("ACTION_START_FOREGROUND_SERVICE".equals(action)) {
            // RecordFragment has already moved its own clock, so this is not broadcast back.
            record();
        } else if ("ACTION_RESUME_FOREGROUND_SERVICE".equals(action)) {
            // This branch and the ones below echo their action to BROADCAST_ACTION, so
            // RecordFragment learns of presses made on the notification buttons.
            record();
            broadcast(action);
        } else if ("ACTION_PAUSE_FOREGROUND_SERVICE".equals(action)) {
            pause();
            broadcast(action);
        } else if ("ACTION_STOP_FOREGROUND_SERVICE".equals(action)) {
            finish(false);
            broadcast(action);
        } else if ("ACTION_CANCEL_FOREGROUND_SERVICE".equals(action)) {
            finish(true);
            broadcast(action);
        }
        // START_NOT_STICKY tells the system not to recreate the service after its process is
        // killed.
        return START_NOT_STICKY;
    }

    /**
     * Starts a new file, or goes on appending to the paused one.
     */
    private void record() {
        // A repeated start or resume while recording returns here, so no second thread is started
        // and the AudioRecord is not started again.
        if (mRecording) {
            return;
        }
        // mWavFile is null only before the first recording, after finish, or after a failed open;
        // a paused recording keeps it, so a start or resume then skips straight to startRecording
        // on the same file.
        if (mWavFile == null) {
            try {
                File dir = new File(SdFinder.SDPathApp());
                dir.mkdirs();
                // Locale.US keeps the timestamp's digits in ASCII whatever the device locale is.
                String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                String name = getString(R.string.recording_) + time;
                mFile = new File(dir, name + ".wav");
                // When the name is taken, suffixes are tried from 1 upward until one is free:
                // name_1.wav, then name_2.wav, and so on.
                for (int i = 1; mFile.exists(); i++) {
                    mFile = new File(dir, name + "_" + i + ".wav");
                }
                mWavFile = new RandomAccessFile(mFile, "rw");
                // Room for the header, which is written once the data size is known.
                mWavFile.write(new byte[HEADER_SIZE]);
            } catch (IOException e) {
                e.printStackTrace();
                // Clearing the field makes the next start try to open a file again; this call
                // returns before the AudioRecord, the thread, the tick and the foreground are set
                // up.
                mWavFile = null;
                return;
            }
            mSeconds = 0;
            // Never less than 4096 bytes, the size of the thread's read buffer; a negative error
            // value from getMinBufferSize also ends up as 4096.
            int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        }
        mAudioRecord.startRecording();
        mRecording = true;
        // The thread works on these captured references instead of the fields, which finish later
        // sets to null.
        final AudioRecord audioRecord = mAudioRecord;
        final RandomAccessFile wavFile = mWavFile;
        mRecordingThread = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                // The loop ends on the pass after stopRecordingThread clears mRecording; a read
                // already under way completes first, and its bytes are still written.
                while (mRecording) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    // A zero or negative result, which signals an error code, is skipped instead
                    // of being written.
                    if (read > 0) {
                        wavFile.write(buffer, 0, read);
                    }
                }
            } catch (IOException e) {
                // A write failure ends the thread, while mRecording stays true until pause or
                // finish clears it.
                e.printStackTrace();
            }
        });
        mRecordingThread.start();
        mSharedPreferences.edit().putString("R_SHARE_PRE_CURRENT_STATE", "STATE_RECORDING").apply();
        // The first tick comes one second after a start or resume, so a pause within that second
        // adds nothing to mSeconds.
        mHandler.postDelayed(mTick, 1000);
        // Each record call posts the recording layout, so a resume swaps the pausing notification
        // back out.
        startForeground(NOTIFICATION_ID, buildNotification(true));
    }

    private void pause() {
        // A pause while already paused, or before any recording, returns here and leaves the
        // stored state as it was.
        if (!mRecording) {
            return;
        }
        stopRecordingThread();
        mSharedPreferences.edit().putString("R_SHARE_PRE_CURRENT_STATE", "STATE_PAUSING").apply();
        // The service stays in the foreground while paused; only the notification changes, to the
        // layout with resume, stop and cancel.
        startForeground(NOTIFICATION_ID, buildNotification(false));
    }

    /**
     * Closes the file with its header, or deletes it, and leaves the foreground.
     */
    private void finish(boolean discard) {
        // The tick and the thread stop first, so no audio reaches the file after its header has
        // been written.
        stopRecordingThread();
        // With no file open, as on a stop or cancel before any recording, only the preference
        // reset and the shutdown below run.
        if (mWavFile != null) {
            // The AudioRecord is released only here; pause merely stops it, so a resume can reuse
            // it.
            mAudioRecord.release();
            mAudioRecord = null;
            try {
                // The header is written even on cancel, where the file is deleted right after it
                // is closed.
                writeHeader(mWavFile);
                mWavFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mWavFile = null;
            if (discard) {
                mFile.delete();
            }
        }
        // Zero is the value that MainActivity.onBackPressed reads as no recording being open.
        mSharedPreferences.edit().putLong("R_SHARE_PRE_CURRENT_TIME", 0).apply();
        stopForeground(true);
        stopSelf();
    }

    private void stopRecordingThread() {
        // The tick is removed before the mRecording check, so it is cancelled even when the thread
        // is not running.
        mHandler.removeCallbacks(mTick);
        if (!mRecording) {
            return;
        }
        mRecording = false;
        try {
            // join waits for the thread's last write before AudioRecord.stop; if the wait is
            // interrupted, the flag is restored and stop runs without waiting.
            mRecordingThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mAudioRecord.stop();
    }

    private static void writeHeader(RandomAccessFile wavFile) throws IOException {
        // Everything after the 44 reserved bytes is audio; one second, 44 + 88200 bytes, gives a
        // dataSize of 88200.
        int dataSize = (int) (wavFile.length() - HEADER_SIZE);
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after the first 8 bytes, that is, 36 header bytes plus
        // the data, which is 88236 in the one-second example.
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        // The fmt chunk is 16 bytes long, with format 1 for PCM and 1 channel.
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
        // Byte rate 88200, the rate times 2 bytes per frame, then a block align of 2 and 16 bits
        // per sample.
        header.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataSize);
        // Seeking to 0 overwrites the zeroed placeholder that record wrote.
        wavFile.seek(0);
        wavFile.write(header.array());
    }

    private void broadcast(String action) {
        Intent intent = new Intent(RecordFragment.BROADCAST_ACTION);
        // setPackage keeps the broadcast inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("com.brarovex.recorder.broadcast_action_intent", action);
        sendBroadcast(intent);
    }

    private Notification buildNotification(boolean recording) {
        // Notification channels exist from API 26 on; creating one again with the same id leaves
        // the existing channel in place, so this can run for every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        RemoteViews views;
        if (recording) {
            views = new RemoteViews(getPackageName(), R.layout.notification_recording);
            views.setOnClickPendingIntent(R.id.notification_pause, action("ACTION_PAUSE_FOREGROUND_SERVICE"));
            views.setOnClickPendingIntent(R.id.notification_stop, action("ACTION_STOP_FOREGROUND_SERVICE"));
            views.setOnClickPendingIntent(R.id.notification_cancel, action("ACTION_CANCEL_FOREGROUND_SERVICE"));
        } else {
            views = new RemoteViews(getPackageName(), R.layout.notification_pausing);
            views.setOnClickPendingIntent(R.id.notification_pausing_resume, action("ACTION_RESUME_FOREGROUND_SERVICE"));
            views.setOnClickPendingIntent(R.id.notification_pausing_stop, action("ACTION_STOP_FOREGROUND_SERVICE"));
            views.setOnClickPendingIntent(R.id.notification_pausing_cancel, action("ACTION_CANCEL_FOREGROUND_SERVICE"));
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setCustomContentView(views)
                .setOngoing(true)
                .build();
    }

    private PendingIntent action(String action) {
        Intent intent = new Intent(this, RecordingService.class).setAction(action);
        // Each button gets a PendingIntent keyed by its action's hashCode; FLAG_UPDATE_CURRENT
        // refreshes an existing one with that key, and FLAG_IMMUTABLE keeps the sender from
        // altering it.
        return PendingIntent.getService(this, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
