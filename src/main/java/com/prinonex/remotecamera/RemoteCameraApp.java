/*
 * Runs once per process before any activity, setting up shared modules with the application.
 */
package com.prinonex.remotecamera;

import android.app.Application;

import com.garsavex.log.LogModule;
import com.lannotix.sbcapp.Function.CameraFunctionUtils;
import com.lannotix.sbcapp.Tools.SPUtils;

import common.ApiClient;
import update.NetworkMonitor;

/**
 * The app's start: prepares what the screens use before the first one opens.
 */
public class RemoteCameraApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, so screens reading preferences through SPUtils.getInstance never get null.
        SPUtils.init(this);
        LogModule.init(this);
        ApiClient.init(this);
        NetworkMonitor.init(this);
        CameraFunctionUtils.init(this);
    }
}
