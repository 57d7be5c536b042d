package com.prinonex.remotecamera;

import android.app.Application;

import com.lannotix.sbcapp.Function.CameraFunctionUtils;
import com.lannotix.sbcapp.Tools.SPUtils;

/**
 * The app's start: prepares what the screens use before the first one opens.
 */
public class RemoteCameraApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SPUtils.init(this);
        CameraFunctionUtils.init(this);
    }
}
