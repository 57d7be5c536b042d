/*
 * Keeps one log folder under the app's internal files directory and appends timestamped lines to
 * app.log inside it. init must run before write does anything: until then logDir is null, so write
 * returns at once and getLogPath gives an empty string.
 */
package com.garsavex.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The folder of the app's log files (files/logs in the app's storage, set up by init). The app's
 * loggers write their lines into it through write(); a problem report uploads its files.
 */
public class LogModule {
    private static final String LOG_FILE = "app.log";
    /**
     * Stays null until init runs; write and getLogPath both test it before use.
     */
    private static File logDir;

    public static void init(Context context) {
        logDir = new File(context.getFilesDir(), "logs");
        logDir.mkdirs();
    }

    /** The log folder, or "" before init. */
    public static String getLogPath() {
        return logDir == null ? "" : logDir.getAbsolutePath();
    }

    /** Appends one timestamped line to the log file; does nothing before init. */
    public static synchronized void write(String level, String tag, String msg) {
        if (logDir == null) return;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Opened in append mode and closed after every line, so earlier lines are kept and a
        // failed write is silently dropped.
        try (Writer out = new FileWriter(new File(logDir, LOG_FILE), true)) {
            out.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
        }
    }
}
