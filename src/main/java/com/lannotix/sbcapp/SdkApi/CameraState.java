package com.lannotix.sbcapp.SdkApi;

import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.lannotix.wificam.customer.ICatchWificamControl;

/**
 * Whether the current camera is recording.
 */
public class CameraState {
    private static final CameraState INSTANCE = new CameraState();

    public static CameraState getInstance() {
        return INSTANCE;
    }

    private static ICatchWificamControl control() {
        MyCamera camera = GlobalInfo.getInstance().getCurrentCamera();
        return camera == null ? null : camera.getControlClient();
    }

    public boolean isMovieRecording() {
        ICatchWificamControl control = control();
        return control != null && control.isMovieRecording();
    }

    public boolean isTimeLapseVideoOn() {
        ICatchWificamControl control = control();
        return control != null && control.isTimeLapseVideoOn();
    }
}
