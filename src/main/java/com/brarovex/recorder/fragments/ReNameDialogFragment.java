/*
 * Lets the user rename a recording. The dialog is prefilled with the file's name minus its .wav
 * suffix, and Save moves the file to the typed name plus .wav inside the app directory from
 * SdFinder.SDPathApp(). A toast reports success or failure. Every Save then sends RESULT_OK to the
 * target fragment, so the list reloads whether or not the rename happened.
 */
package com.brarovex.recorder.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.brarovex.recorder.R;
import com.brarovex.recorder.utils.SdFinder;

import java.io.File;

public class ReNameDialogFragment extends DialogFragment {
    private static final String RECORD_PATH = "record_path";

    private TextInputEditText mTextInputEditText;

    /**
     * The path travels in the arguments Bundle for onCreateDialog to read back, so the fragment
     * must be built here.
     */
    public static ReNameDialogFragment newInstance(String recordPath) {
        Bundle args = new Bundle();
        args.putString(RECORD_PATH, recordPath);
        ReNameDialogFragment fragment = new ReNameDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String recordPath = getArguments().getString(RECORD_PATH);
        File file = new File(recordPath);
        // Only the ".wav" suffix is removed. For example, "a.wav.wav" and "my.wavx.wav" become
        // "a.wav" and "my.wavx".
        String name = file.getName().replaceFirst("\\.wav$", "");
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rename_record_audio, null);
        mTextInputEditText = view.findViewById(R.id.rename_input);
        mTextInputEditText.setText(name);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
                .setTitle(R.string.dialog_title_details)
                .setPositiveButton(R.string.btn_save, (dialog, which) -> {
                    // The new file goes into the app directory, which need not be the record's own
                    // parent. If that directory is missing, nothing is renamed and no toast
                    // appears.
                    String root = SdFinder.SDPathApp();
                    File myDir = new File(root);
                    if(myDir.exists()){
                        File frompath = new File(recordPath);
                        // The typed text is used as is, so an empty entry yields the file name
                        // ".wav".
                        String updateName = mTextInputEditText.getText().toString();
                        File toPath = new File(myDir, updateName + ".wav");
                        boolean renamed = false;
                        // renameTo would replace a file that already has the new name, so only a
                        // free name, or the record's own, is taken.
                        if(frompath.exists() && (toPath.equals(frompath) || !toPath.exists())){
                            renamed = frompath.renameTo(toPath);
                        }
                        // renamed stays false when the source is gone or the name is taken, so
                        // those cases also show the fail message.
                        Toast.makeText(getActivity(), renamed ? R.string.updated : R.string.fail, Toast.LENGTH_SHORT).show();
                    }
                    sendResult(Activity.RESULT_OK);
                })
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                });
        return builder.create();
    }

    /**
     * Delivers the result straight to the target's onActivityResult with an empty Intent. With no
     * target set, the call does nothing.
     */
    public void sendResult(int resultCode) {
        if (getTargetFragment() == null) {
            return;
        }
        Intent intent = new Intent();
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }
}
