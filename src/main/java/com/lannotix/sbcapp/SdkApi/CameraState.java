/*
 * Both answers come from the control client of the camera current at the moment of the call,
 * through CameraAction.control. Both read false when there is no client, so false alone doesn't
 * prove the camera is idle.
 */
package com.lannotix.sbcapp.SdkApi;

import com.lannotix.wificam.customer.ICatchWificamControl;

/**
 * Whether the current camera is recording.
 */
public class CameraState {
    private static final CameraState INSTANCE = new CameraState();

    public static CameraState getInstance() {
        return INSTANCE;
    }

    public boolean isMovieRecording() {
        ICatchWificamControl control = CameraAction.control();
        return control != null && control.isMovieRecording();
    }

    public boolean isTimeLapseVideoOn() {
        ICatchWificamControl control = CameraAction.control();
        return control != null && control.isTimeLapseVideoOn();
    }
}
