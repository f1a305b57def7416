package com.brarovex.recorder.utils;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its recordings: one folder in external storage.
 */
public class SdFinder {

    public static String SDPathApp() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Recorder";
    }
}
