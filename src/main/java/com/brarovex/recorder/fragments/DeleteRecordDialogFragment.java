/*
 * Confirmation dialog that deletes one recording file, whose path newInstance stores in the
 * arguments under RECORD_PATH. Yes deletes the file, shows a deleted or fail toast, then reports
 * RESULT_OK to the target fragment. Cancel only closes the dialog. The path is read in
 * onCreateDialog, so the arguments must be set the way newInstance sets them.
 */
package com.brarovex.recorder.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brarovex.recorder.R;

import java.io.File;

public class DeleteRecordDialogFragment extends DialogFragment {
  public static final String RECORD_PATH = "record_path";

  public static DeleteRecordDialogFragment newInstance(String recordPath) {
    Bundle args = new Bundle();
    args.putString(RECORD_PATH, recordPath);
    DeleteRecordDialogFragment fragment = new DeleteRecordDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Use the Builder class for convenient dialog construction
    final String recordPath = getArguments().getString(RECORD_PATH);
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(R.string.delete_record_detail).setTitle(R.string.delete_record)
        .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            File file = new File(recordPath);
            // File.delete returns false rather than throwing when the file is missing or cannot be
            // removed, and that picks the fail toast.
            boolean deleted = file.delete();
            if (deleted) {
              Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
            } else {
              Toast.makeText(getActivity(), R.string.fail, Toast.LENGTH_SHORT).show();
            }
            // RESULT_OK is sent whether or not the delete succeeded, so the result code does not
            // tell the caller which toast was shown.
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

    // Without a target fragment nothing is notified; the Intent passed on is empty.
    if (getTargetFragment() == null) {
      return;
    }
    Intent intent = new Intent();

    getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
  }
}
