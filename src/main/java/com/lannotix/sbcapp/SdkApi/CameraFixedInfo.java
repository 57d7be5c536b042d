/*
 * Looks up the current camera's info client on every call, so both answers follow whichever camera
 * GlobalInfo holds at that moment, and this class keeps no copy of its own.
 */
package com.lannotix.sbcapp.SdkApi;

import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.lannotix.wificam.customer.ICatchWificamInfo;

/**
 * The current camera's name (its product name, which the app matches against its device list)
 * and firmware version; null without a connected camera.
 */
public class CameraFixedInfo {
    private static final CameraFixedInfo INSTANCE = new CameraFixedInfo();

    public static CameraFixedInfo getInstance() {
        return INSTANCE;
    }

    private static ICatchWificamInfo info() {
        MyCamera camera = GlobalInfo.getInstance().getCurrentCamera();
        // Also null before initCamera and after destroyCamera, when the camera exists but its info
        // client doesn't.
        return camera == null ? null : camera.getInfoClient();
    }

    public String getCameraName() {
        ICatchWificamInfo info = info();
        return info == null ? null : info.getCameraProductName();
    }

    public String getCameraVersion() {
        ICatchWificamInfo info = info();
        return info == null ? null : info.getCameraFWVersion();
    }
}
