package com.githang.statusbar;

import android.app.Activity;

import androidx.core.view.WindowCompat;

/**
 * Stand-in for the status-bar library (not served by any registry): colours the status bar and
 * picks light or dark icons.
 */
public class StatusBarCompat {
    public static void setStatusBarColor(Activity activity, int color, boolean lightStatusBar) {
        activity.getWindow().setStatusBarColor(color);
        WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView())
                .setAppearanceLightStatusBars(lightStatusBar);
    }
}
