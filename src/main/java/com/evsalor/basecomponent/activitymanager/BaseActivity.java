/*
 * Common base activity that registers itself with the ActivityTracker singleton on create and
 * removes itself on destroy. It marks itself as the current activity on resume, calls
 * UpdateFinisher.handlePause on each pause, and tints the status bar with the primary color.
 */
package com.evsalor.basecomponent.activitymanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.githang.statusbar.StatusBarCompat;
import com.evsalor.basecomponent.R;

import tracking.ActivityTracker;
import updating.UpdateFinisher;

public class BaseActivity extends AppCompatActivity {
    private String tag = BaseActivity.class.getSimpleName();
    public Activity activity;
    private AlertDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        ActivityTracker.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.primary), false);
    }

    /**
     * Dismisses and clears the dialog only if it is showing; an exception from dismiss is ignored,
     * and a dialog that is not showing keeps its reference.
     */
    private void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                dialog = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.getInstance().removeActivity(this);
        dismissDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UpdateFinisher.handlePause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.getInstance().setCurrentActivity(this);
    }
}
