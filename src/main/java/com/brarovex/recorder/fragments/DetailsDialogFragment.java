/*
 * Builds a read-only dialog describing one recording, whose path comes in the arguments under
 * RECORD_PATH. It inflates the details layout and fills the name, duration, date and location rows
 * from the file and its media metadata. The only button is Close. The row views are looked up
 * again on every onCreateDialog call and kept in fields.
 */
package com.brarovex.recorder.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brarovex.recorder.R;
import com.brarovex.recorder.utils.ConvertTime;
import com.brarovex.recorder.utils.SdFinder;

import java.io.File;

public class DetailsDialogFragment extends DialogFragment {
	private static final String RECORD_PATH = "record_path";
	private TextView mNameTextView;
	private TextView mDurationTextView;
	private TextView mCreatedAtTextView;
	private TextView mUriTextView;

	public static DetailsDialogFragment newInstance(String recordPath) {
		Bundle args = new Bundle();
		args.putString(RECORD_PATH, recordPath);
		DetailsDialogFragment fragment = new DetailsDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		final String recordPath = getArguments().getString(RECORD_PATH);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		@SuppressLint("InflateParams") View detailsView =
				inflater.inflate(R.layout.dialog_details_record_audio, null);
		mNameTextView = detailsView.findViewById(R.id.record_audio_name);
		mDurationTextView = detailsView.findViewById(R.id.record_audio_duration);
		mCreatedAtTextView = detailsView.findViewById(R.id.record_audio_created_at);
		mUriTextView = detailsView.findViewById(R.id.record_audio_uri);
		File recordFile = new File(recordPath);
		// lastModified returns 0 for a missing file, so the date then shows the epoch start. The
		// pattern gives the abbreviated weekday, two-digit day, two-digit month and four-digit
		// year.
		String createdAt = DateFormat.format("EEE, dd MM yyyy", recordFile.lastModified()).toString();
		String uri = Uri.parse(recordPath).getPath();
		// Stays 0 when the duration cannot be read, so the row then shows ConvertTime's rendering
		// of zero.
		long durationMillis = 0;
		try {
			// release runs in the finally block even when setDataSource or the parse throws. The
			// outer catch then swallows the error, including the NumberFormatException that
			// Long.parseLong throws on a null duration.
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(uri);
				String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				durationMillis = Long.parseLong(duration);
			} finally {
				retriever.release();
			}
		} catch (Exception ignored) {
		}
		mNameTextView.setText(recordFile.getName());
		mDurationTextView.setText(ConvertTime.millisecondsToTime(durationMillis));
		mCreatedAtTextView.setText(createdAt);
		// The location row shows SdFinder.SDPathApp(), not recordPath or uri.
		mUriTextView.setText(SdFinder.SDPathApp());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The Close listener is empty because AlertDialog dismisses itself when a button is
		// clicked.
		builder.setView(detailsView)
				.setTitle(R.string.dialog_title_details)
				.setPositiveButton(R.string.btn_close, (dialog, id) -> {
				});
		// Create the AlertDialog object and return it
		return builder.create();
	}
}
