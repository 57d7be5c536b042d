/*
 * Info-level logging to Logcat and to LogModule in a single call.
 */
package logging;

import android.util.Log;

import com.garsavex.log.LogModule;

/**
 * The app's logger: the Android log, and the app's log file that a problem report carries.
 */
public class Logger {
    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" here, while LogModule receives
        // msg unchanged.
        Log.i(tag, String.valueOf(msg));
        LogModule.write("I", tag, msg);
    }
}
