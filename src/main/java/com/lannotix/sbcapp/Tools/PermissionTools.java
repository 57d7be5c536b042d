/*
 * Checks for both external storage permissions and asks for them together. The answer reaches the
 * activity's onRequestPermissionsResult under REQUEST_CODE.
 */
package com.lannotix.sbcapp.Tools;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The runtime permissions the app needs to keep downloads and local files (request code 102).
 */
public class PermissionTools {
    public static final int REQUEST_CODE = 102;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Returns false at the first permission not granted, so true means both are held.
     */
    public static boolean CheckSelfPermission(Activity activity) {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void RequestPermissions(Activity activity) {
        // When either permission is missing, both are requested again. Nothing is asked when both
        // are already held.
        if (!CheckSelfPermission(activity)) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
        }
    }
}
