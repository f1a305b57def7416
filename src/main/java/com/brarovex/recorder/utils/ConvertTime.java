/*
 * Formats a millisecond duration as zero-padded hours, minutes and seconds.
 */
package com.brarovex.recorder.utils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ConvertTime {

    /**
     * A duration as hh:mm:ss, for example 3725000 ms gives 01:02:05.
     */
    public static String millisecondsToTime(long milliseconds) {
        long hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
        // Hours are not wrapped, so 90000000 ms gives 25:00:00, and leftover milliseconds are
        // dropped, not rounded.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }
}
