/*
 * Keeps one shared time of the last accepted tap for all callers, read and written under the class
 * lock.
 */
package com.lannotix.sbcapp.Tools;

import android.os.SystemClock;

/**
 * Guards the camera buttons against a second tap.
 */
public class TimeTools {
    private static final long MIN_CLICK_DELAY_MS = 500;
    /**
     * Starting 500 ms back lets the first tap through even just after boot.
     */
    private static long lastClickTime = -MIN_CLICK_DELAY_MS;

    /** True when the last accepted tap was less than half a second ago; the tap is then ignored. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Ignored taps don't move lastClickTime, so taps at 1000, 1300 and 1600 ms give false,
        // true, false.
        if (now >= lastClickTime && now - lastClickTime < MIN_CLICK_DELAY_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
