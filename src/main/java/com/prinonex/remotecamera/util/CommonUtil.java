/*
 * Shows toasts with the application context from whatever thread calls. Reads the app's own
 * version from the PackageManager, with defaults when the lookup fails.
 */
package com.prinonex.remotecamera.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Toasts (from any thread: they are shown on the main thread) and the app's version.
 */
public class CommonUtil {
    private static final String TAG = "CommonUtil";
    /**
     * Bound to the main looper when the class loads, so posts from worker threads run on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, final String text) {
        // The application context outlives any activity, so a toast shown as an activity finishes
        // is not tied to it. A context without an application context is used as it is.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // On the main thread the toast shows at once, and other threads queue it. text and
        // appContext are final so the Runnable can use them.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /** A toast that is also written to the log. */
    public static void showLogToast(Context context, int resId) {
        String text = context.getString(resId);
        // Logged at warning level under the CommonUtil tag.
        Log.w(TAG, text);
        showToast(context, text);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // On NameNotFoundException the callers fall back to 0 and a blank name.
            return null;
        }
    }
}
