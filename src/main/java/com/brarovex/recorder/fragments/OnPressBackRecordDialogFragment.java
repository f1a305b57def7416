/*
 * Asks whether to save or discard the recording in progress and sends RecordingService a stop or
 * cancel action string to match. It then reports RESULT_OK to the target fragment and finishes the
 * hosting activity. Cancel only closes the dialog.
 */
package com.brarovex.recorder.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.brarovex.recorder.R;
import com.brarovex.recorder.services.RecordingService;

public class OnPressBackRecordDialogFragment extends DialogFragment {
    public static final String ON_PRESS_BACK_RECORD_DIALOG = "ON_PRESS_BACK_RECORD_DIALOG";

    public static OnPressBackRecordDialogFragment newInstance() {
        return new OnPressBackRecordDialogFragment();
    }

    public OnPressBackRecordDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.save_or_discard)
                .setPositiveButton(R.string.btn_save, (dialog, which) -> {
                    Intent intent = new Intent(getActivity(), RecordingService.class);
                    intent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                    getActivity().startService(intent);
                    sendResult(Activity.RESULT_OK);
                    getActivity().finish();
                })
                .setNeutralButton(R.string.btn_cancel, (dialog, which) -> { })
                .setNegativeButton(R.string.btn_discard, (dialog, which) -> {
                    Intent intent = new Intent(getActivity(), RecordingService.class);
                    intent.setAction("ACTION_CANCEL_FOREGROUND_SERVICE");
                    getActivity().startService(intent);
                    sendResult(Activity.RESULT_OK);
                    getActivity().finish();
                });
        return builder.create();
    }

    /**
     * Calls the target's onActivityResult directly with an empty Intent and the request code given
     * to setTargetFragment. With no target set, nothing is sent.
     */
    public void sendResult(int resultCode) {
        if (getTargetFragment() == null) {
            return;
        }
        Intent intent = new Intent();
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }
}
