package logging;

import android.util.Log;

/**
 * The app's logger.
 */
public class Logger {
    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
