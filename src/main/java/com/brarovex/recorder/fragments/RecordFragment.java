/*
 * Drives the recording screen, which has a record/pause button, stop and cancel buttons, a
 * chronometer and an animated prompt. Button taps send action intents to RecordingService.
 * Broadcasts carrying an action extra drive the pause, resume, stop and cancel UI changes; their
 * receiver is registered in onResume and removed in onDestroy. The click handlers and the receiver
 * share mRecording, mLastStopTime and the chronometer base, so paused intervals are left out of
 * the displayed time. On creation the screen restores itself from the R_SHARE_PRE preferences, and
 * runtime permissions gate the record button.
 */
package com.brarovex.recorder.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brarovex.recorder.R;
import com.brarovex.recorder.services.RecordingService;

public class RecordFragment extends Fragment {

    public static final String DIALOG_CANCEL_RECORDING = "DIALOG_CANCEL_RECORDING";
    /**
     * Passed to setTargetFragment so the cancel dialog's result can be matched to this fragment's
     * request.
     */
    public static final int REQUEST_CANCEL_RECORDING = 4;
    /**
     * The only action the receiver's IntentFilter accepts.
     */
    public static final String BROADCAST_ACTION = "com.brarovex.recorder.broadcastrecording";
    private static final int RECORD_AUDIO_REQUEST_CODE = 359;

    Intent mIntent;
    private ImageButton mRecordImageButton;
    private ImageButton mStopImageButton;
    private ImageButton mCancelImageButton;
    private TextView mRecordPromptTextView;
    private Chronometer mChronometer;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mSharedPreferencesEditor;

    /**
     * True means the next record-button tap starts or resumes; false means it pauses.
     */
    private boolean mRecording = true;

    /**
     * Selects one, two or three trailing dots on the prompt; the tick listener cycles it through
     * 0, 1, 2.
     */
    int mRecordPromptCounter = 0;

    private RecordingBroadCastReceiver mBroadcastReceiver;
    boolean mIsReceiverRegistered = false;
    /**
     * Starts true so the button works before any permission result arrives; it becomes false only
     * when a request returns without all three grants.
     */
    boolean receivePermission = true;

    /**
     * Read from preferences in onCreateView, and later set to elapsedRealtime at a pause so the
     * paused span can be subtracted on resume; zero means no recording in progress.
     */
    long mLastStopTime = 0;

    /**
     * Stores the given elapsed time and state in the arguments bundle under ELAPSED_TIME and
     * RECORDING_STATE.
     */
    public static RecordFragment newInstance(long timeInCurrMilliSeconds, String currentState) {
        Bundle args = new Bundle();
        args.putLong("ELAPSED_TIME", timeInCurrMilliSeconds);
        args.putString("RECORDING_STATE", currentState);
        RecordFragment recordFragment = new RecordFragment();
        recordFragment.setArguments(args);
        return recordFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_record, container, false);

        mChronometer = view.findViewById(R.id.chronometerTimer);
        mRecordImageButton = view.findViewById(R.id.recordButton);
        mStopImageButton = view.findViewById(R.id.stopButton);
        mCancelImageButton = view.findViewById(R.id.cancelButton);
        mSharedPreferencesEditor = this.getActivity().getSharedPreferences("R_SHARE_PRE",
                Context.MODE_PRIVATE).edit();
        mSharedPreferences = this.getActivity().getSharedPreferences("R_SHARE_PRE",
                Context.MODE_PRIVATE);
        // The stored time is multiplied by 1000 below, so it is read as seconds; a stored 45 puts
        // the base at now minus 45000 ms and the chronometer shows 00:45.
        mLastStopTime = mSharedPreferences.getLong("R_SHARE_PRE_CURRENT_TIME", 0);
        // A missing state defaults to STATE_RECORDING, so a positive stored time with no state
        // resumes the running chronometer.
        String currentState = mSharedPreferences.getString("R_SHARE_PRE_CURRENT_STATE", "STATE_RECORDING");

        if (mLastStopTime > 0) {
            mChronometer.setBase(SystemClock.elapsedRealtime() - (mLastStopTime * 1000));

            if (currentState.equals("STATE_RECORDING")) {
                startChronometer();
                mRecordImageButton.setImageResource(R.drawable.ic_pause);
                mRecording = false;
            } else if (currentState.equals("STATE_PAUSING")) {
                mRecordImageButton.setImageResource(R.drawable.ic_record);
                mRecording = true;
                // Marks now as the pause start so the next resume shifts the base by the time
                // spent away.
                mLastStopTime = SystemClock.elapsedRealtime();
            }

            // Needed because stop and cancel reuse mIntent and their buttons stay visible in this
            // branch.
            mIntent = new Intent(getActivity(), RecordingService.class);

        } else {
            // No stored time, so the chronometer starts from zero and stop/cancel stay hidden
            // until recording begins.
            mChronometer.setBase(SystemClock.elapsedRealtime());

            mStopImageButton.setVisibility(View.GONE);
            mCancelImageButton.setVisibility(View.GONE);
        }

        /**
         * Check permissions at runtime
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getPermissionToRecordAudio();
        }

        mRecordImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a denied request the tap re-asks for permissions instead of recording.
                if (receivePermission) {
                    startRecording(mRecording);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getPermissionToRecordAudio();
                }
            }
        });

        mStopImageButton.setOnClickListener(v -> stopRecording());

        mRecordPromptTextView = view.findViewById(R.id.recordPromptText);

        // Cancellation goes through a confirmation dialog instead of sending the cancel action
        // directly.
        mCancelImageButton.setOnClickListener(v -> {
            FragmentManager fragmentManager = getFragmentManager();
            CancelRecordDialogFragment recordDialog = CancelRecordDialogFragment.newInstance();
            recordDialog.setTargetFragment(RecordFragment.this, REQUEST_CANCEL_RECORDING);
            recordDialog.show(fragmentManager, DIALOG_CANCEL_RECORDING);
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The registration flag makes repeated onResume calls harmless, since nothing unregisters
        // in onPause.
        registerRecordingReceiver();
    }

    /**
     * Recording Control
     */
    private void startRecording(boolean start) {

        // A fresh intent is built on every tap, and stop/cancel later reuse it.
        mIntent = new Intent(getActivity(), RecordingService.class);

        if (start) {
            mRecording = false;

            mRecordImageButton.setImageResource(R.drawable.ic_pause);
            mStopImageButton.setVisibility(View.VISIBLE);
            mCancelImageButton.setVisibility(View.VISIBLE);

            // Zero means a fresh start, so counting begins from now rather than being offset.
            if (mLastStopTime == 0) {
                mChronometer.setBase(SystemClock.elapsedRealtime());
                mRecording = false;
            } else {
                // For example, paused at elapsedRealtime 100000 and resumed at 130000, the base
                // moves forward 30000 ms and the 30 s pause is not counted.
                long intervalOnPause = (SystemClock.elapsedRealtime() - mLastStopTime);
                mChronometer.setBase(mChronometer.getBase() + intervalOnPause);
                mRecording = false;
            }

            startChronometer();

            mIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
            // ContextCompat uses startForegroundService on Android 8.0 and above, which requires
            // the service to enter the foreground promptly.
            ContextCompat.startForegroundService(getActivity(), mIntent);

        } else {
            // Only the service is told to pause here; the icon change, chronometer stop and pause
            // timestamp happen in the receiver when the pause broadcast arrives.
            mRecording = true;

            mIntent.setAction("ACTION_PAUSE_FOREGROUND_SERVICE");
            getActivity().startService(mIntent);
        }
    }

    /**
     * Relies on mIntent being set by startRecording or the restore branch; the stop button is
     * hidden in the fresh-start state.
     */
    private void stopRecording() {
        mIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
        getActivity().startService(mIntent);
    }

    private void cancelRecording() {
        mIntent.setAction("ACTION_CANCEL_FOREGROUND_SERVICE");
        getActivity().startService(mIntent);
    }

    /**
     * Check permissions at runtime for above Android 6
     */
    public void getPermissionToRecordAudio() {
        // 1) check permission
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // 2) Request permission
            this.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, RECORD_AUDIO_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Success needs exactly three results, all granted; an empty result, which Android
        // delivers when the request is interrupted, counts as a denial.
        if (requestCode == RECORD_AUDIO_REQUEST_CODE) {
            // check whether three permissions granted or not.
            if (grantResults.length == 3 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                receivePermission = true;
            } else {
                Toast.makeText(getActivity(), getString(R.string.request_permission), Toast.LENGTH_SHORT).show();
                receivePermission = false;
            }
        }
    }

    /**
     * Receiver
     */
    public void registerRecordingReceiver() {
        if (!mIsReceiverRegistered) {
            if (mBroadcastReceiver == null) {
                mBroadcastReceiver = new RecordingBroadCastReceiver();
            }

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BROADCAST_ACTION);

            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
            ContextCompat.registerReceiver(getContext(), mBroadcastReceiver, intentFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
            mIsReceiverRegistered = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null reset lets a later registerRecordingReceiver create a new receiver instance.
        if (mIsReceiverRegistered) {
            getContext().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
            mIsReceiverRegistered = false;
        }
    }

    class RecordingBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action rides in an extra rather than in the intent action, so broadcasts without
            // it are ignored.
            String receivedActionIntent = intent.getStringExtra("com.brarovex.recorder.broadcast_action_intent");

            if (receivedActionIntent == null) {
                return;
            }

            if (receivedActionIntent.equals("ACTION_RESUME_FOREGROUND_SERVICE")) {

                mRecording = false;

                mRecordImageButton.setImageResource(R.drawable.ic_pause);
                mStopImageButton.setVisibility(View.VISIBLE);
                mCancelImageButton.setVisibility(View.VISIBLE);

                // Mirrors the offset logic in startRecording so a resume started outside this
                // screen keeps the same elapsed time.
                if (mLastStopTime == 0) {
                    mChronometer.setBase(SystemClock.elapsedRealtime());
                } else {
                    long intervalOnPause = (SystemClock.elapsedRealtime() - mLastStopTime);
                    mChronometer.setBase(mChronometer.getBase() + intervalOnPause);
                }

                startChronometer();

                // This shifts the dot phase by one when recording resumes, wrapping 2 back to 0.
                mRecordPromptCounter = (mRecordPromptCounter + 1) % 3;

            } else if (receivedActionIntent.equals("ACTION_PAUSE_FOREGROUND_SERVICE")) {

                mRecording = true;

                mRecordImageButton.setImageResource(R.drawable.ic_record);
                mRecordPromptTextView.setText(getString(R.string.recording_paused));
                mChronometer.stop();
                // Records the pause start consumed by the next resume's base shift.
                mLastStopTime = SystemClock.elapsedRealtime();

            } else if (receivedActionIntent.equals("ACTION_STOP_FOREGROUND_SERVICE")) {

                // Stop and cancel reset the UI identically; both clear the in-progress marker.
                mRecordImageButton.setImageResource(R.drawable.ic_record);
                mStopImageButton.setVisibility(View.GONE);
                mCancelImageButton.setVisibility(View.GONE);

                mChronometer.stop();
                mChronometer.setBase(SystemClock.elapsedRealtime());
                mRecordPromptTextView.setText(getString(R.string.record_prompt));

                mRecording = true;
                mLastStopTime = 0;

                // Persisting zero makes the next onCreateView take the fresh-start branch with
                // stop and cancel hidden.
                mSharedPreferencesEditor.putLong("R_SHARE_PRE_CURRENT_TIME", 0);
                mSharedPreferencesEditor.apply();

            } else if (receivedActionIntent.equals("ACTION_CANCEL_FOREGROUND_SERVICE")) {

                mRecordImageButton.setImageResource(R.drawable.ic_record);
                mStopImageButton.setVisibility(View.GONE);
                mCancelImageButton.setVisibility(View.GONE);

                mChronometer.stop();
                mChronometer.setBase(SystemClock.elapsedRealtime());
                mRecordPromptTextView.setText(getString(R.string.record_prompt));

                mRecording = true;
                mLastStopTime = 0;

                mSharedPreferencesEditor.putLong("R_SHARE_PRE_CURRENT_TIME", 0);
                mSharedPreferencesEditor.apply();
            }
        }
    }

    private void startChronometer() {
        mChronometer.start();

        // Setting the listener on each start replaces the previous one, so only one listener
        // updates the prompt.
        mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                if (mRecordPromptCounter == 0) {
                    mRecordPromptTextView.setText(getString(R.string.recording) + ".");
                }
                if (mRecordPromptCounter == 1) {
                    mRecordPromptTextView.setText(getString(R.string.recording) + "..");
                }
                if (mRecordPromptCounter == 2) {
                    mRecordPromptTextView.setText(getString(R.string.recording) + "...");
                    // Setting -1 lets the increment below wrap the counter to 0, so the sequence
                    // repeats as one, two, three dots.
                    mRecordPromptCounter = -1;
                }
                mRecordPromptCounter++;
            }
        });
    }
}
