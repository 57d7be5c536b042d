package com.evsalor.control.core.jni;

import android.util.Log;

/**
 * Stand-in for the camera SDK's native log (a JNI library that can't be had): writes to the
 * Android log. Levels: 1 info, 2 warning, 3 error.
 */
public class JCameraLog {
    public static void writeLog(int level, String tag, String msg) {
        Log.println(level == 3 ? Log.ERROR : level == 2 ? Log.WARN : Log.INFO, tag, msg);
    }
}
