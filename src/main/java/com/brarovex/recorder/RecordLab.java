/*
 * Builds RecordAudio wrappers for the folder named by SdFinder.SDPathApp, keeping only names that
 * end in .wav, through one lazily created instance.
 */
package com.brarovex.recorder;

import android.content.Context;

import com.brarovex.recorder.models.RecordAudio;
import com.brarovex.recorder.utils.SdFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The recordings of the app folder, read afresh on every call, newest first.
 */
public class RecordLab {
    private static RecordLab sRecordLab;

    public static RecordLab get(Context context) {
        if (sRecordLab == null) {
            sRecordLab = new RecordLab();
        }
        return sRecordLab;
    }

    private RecordLab() {
    }

    public List<RecordAudio> getRecordAudios() {
        List<RecordAudio> recordAudios = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable, and the check below
        // turns that into an empty list.
        File[] files = new File(SdFinder.SDPathApp()).listFiles((dir, name) -> name.endsWith(".wav"));
        if (files == null) {
            return recordAudios;
        }
        // Comparing b to a puts the larger lastModified first; files with equal times keep the
        // order that listFiles gave.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            recordAudios.add(new RecordAudio(file));
        }
        return recordAudios;
    }
}
