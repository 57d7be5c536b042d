/*
 * Writes each debug or info line twice, to the platform log and to the shared log module, under
 * the same tag and with a one-letter level.
 */
package com.lannotix.sbcapp.Log;

import android.util.Log;

import com.garsavex.log.LogModule;

/**
 * The camera layer's log: hands each line to android.util.Log and to the app's log file, which a
 * problem report carries.
 */
public class AppLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        LogModule.write("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        LogModule.write("I", tag, msg);
    }
}
