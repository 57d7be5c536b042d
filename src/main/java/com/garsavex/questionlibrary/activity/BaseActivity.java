/*
 * Adds to the app's base activity two empty hooks, initView and initData, for subclasses to fill,
 * a short toast from a string resource, and one loading dialog per screen that is made on first
 * use and reused.
 */
package com.garsavex.questionlibrary.activity;

import android.widget.Toast;

import androidx.annotation.StringRes;

import com.prinonex.remotecamera.view.RoundProgressDialog;

/**
 * Base of the question library's screens: the app's base activity, plus the view/data set-up
 * steps the screens override, toasts and a loading dialog.
 */
public class BaseActivity extends com.evsalor.basecomponent.activitymanager.BaseActivity {
    private RoundProgressDialog loadingDialog;

    protected void initView() {
    }

    protected void initData() {
    }

    protected void showToast(@StringRes int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showLoading() {
        // Created on the first show only, so repeated calls reuse one dialog rather than stacking
        // several.
        if (loadingDialog == null) {
            loadingDialog = new RoundProgressDialog(this);
        }
        loadingDialog.show();
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
