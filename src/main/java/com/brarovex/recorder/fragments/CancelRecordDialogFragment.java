/*
 * Confirmation dialog for abandoning the current recording. Yes sends an
 * ACTION_CANCEL_FOREGROUND_SERVICE intent to RecordingService, then reports RESULT_OK to the
 * target fragment through its onActivityResult with the target request code. Cancel only closes
 * the dialog. The caller must set a target fragment before showing the dialog in order to receive
 * the result.
 */
package com.brarovex.recorder.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brarovex.recorder.R;
import com.brarovex.recorder.services.RecordingService;

public class CancelRecordDialogFragment extends DialogFragment {

  public static CancelRecordDialogFragment newInstance() {

    return new CancelRecordDialogFragment();
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(R.string.cancel_record_detail).setTitle(R.string.cancel_record)
        .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            Intent intent = new Intent(getActivity(), RecordingService.class);
            // The service learns what to do only from this action string; the intent carries no
            // extras.
            intent.setAction("ACTION_CANCEL_FOREGROUND_SERVICE");
            getActivity().startService(intent);
            sendResult(Activity.RESULT_OK);
          }
        })
        .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // User cancelled the dialog
          }
        });
    // Create the AlertDialog object and return it
    return builder.create();
  }

  public void sendResult(int resultCode) {

    // Without a target fragment the result is dropped silently; the Intent passed on is empty and
    // carries no data.
    if (getTargetFragment() == null) {
      return;
    }
    Intent intent = new Intent();

    getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
  }
}
