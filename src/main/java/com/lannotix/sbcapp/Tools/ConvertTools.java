/*
 * Turns second counts into clock texts and byte counts into 1024-based size texts. Every text is
 * formatted with Locale.US, so the digits and the decimal point are the same whatever the phone's
 * language.
 */
package com.lannotix.sbcapp.Tools;

import java.util.Locale;

/**
 * Texts for times and sizes.
 */
public class ConvertTools {

    /** "mm:ss", or "hh:mm:ss" from one hour on. */
    public static String secondsToMinuteOrHours(int seconds) {
        // Negative input is clamped to zero.
        if (seconds < 0) {
            seconds = 0;
        }
        // Example: 3725 goes to secondsToHours and gives "01:02:05", while 125 stays here and
        // gives "02:05".
        if (seconds >= 3600) {
            return secondsToHours(seconds);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** "hh:mm:ss". */
    public static String secondsToHours(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // Hours are not wrapped, so 360000 seconds gives "100:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** 1024-based size text with two decimals, e.g. "1.50MB"; below 1 KB in bytes, "500B". */
    public static String ByteConversionGBMBKB(long bytes) {
        if (bytes >= 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fGB", bytes / (1024.0 * 1024 * 1024));
        } else if (bytes >= 1024L * 1024) {
            return String.format(Locale.US, "%.2fMB", bytes / (1024.0 * 1024));
        } else if (bytes >= 1024) {
            return String.format(Locale.US, "%.2fKB", bytes / 1024.0);
        }
        // Zero and negative counts both print as "0B".
        return Math.max(bytes, 0) + "B";
    }
}
