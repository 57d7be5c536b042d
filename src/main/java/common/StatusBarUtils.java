/*
 * Sets the status bar icon contrast on an activity's window through the AndroidX compat insets
 * controller, so the window must already exist.
 */
package common;

import android.app.Activity;

import androidx.core.view.WindowCompat;

/**
 * Status bar icons: dark ones for a light bar (light true), light ones otherwise.
 */
public class StatusBarUtils {
    public static void setLightMode(Activity activity, boolean light) {
        WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView())
                .setAppearanceLightStatusBars(light);
    }
}
