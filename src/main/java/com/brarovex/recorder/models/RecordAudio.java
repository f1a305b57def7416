/*
 * Wraps a File, reading its name, path and modification time from the file on each call, and holds
 * a playing flag that only callers set.
 */
package com.brarovex.recorder.models;

import android.text.format.DateFormat;

import java.io.File;

/**
 * One recording file in the app folder.
 */
public class RecordAudio {
    private final File mFile;
    private boolean mPlaying = false;

    public RecordAudio(File file) {
        mFile = file;
    }

    public String getName() {
        return mFile.getName();
    }

    public String getFullPath() {
        return mFile.getAbsolutePath();
    }

    public String getCreatedAtFormated() {
        // HH gives a 24-hour clock, and MMM uses the month names of the device locale.
        return DateFormat.format("dd MMM yyyy, HH:mm", mFile.lastModified()).toString();
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void setPlaying(boolean playing) {
        mPlaying = playing;
    }
}
