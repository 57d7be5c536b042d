package com.qiaomu.libvideo.utils;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Stand-in for com.qiaomu.libvideo.utils.AppUtils (an in-house video library, not served): the
 * confirm dialog the galleries ask for.
 */
public class AppUtils {

    /**
     * A message with two buttons; the listener gets BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public static void showAlertDialog(Activity activity, int messageRes, int positiveRes, int negativeRes,
                                       DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(messageRes)
                .setPositiveButton(positiveRes, listener)
                .setNegativeButton(negativeRes, listener)
                .show();
    }
}
