/*
 * Every method looks up the control client of the camera GlobalInfo holds as current at the moment
 * of the call. A camera switch or destroyCamera therefore takes effect on the next call, with no
 * notice to this class. Each command returns the SDK's own success flag.
 */
package com.lannotix.sbcapp.SdkApi;

import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.lannotix.wificam.customer.ICatchWificamControl;
import com.lannotix.wificam.customer.ICatchWificamListener;

/**
 * What the current camera is told to do: capture, record, format, zoom; and its event listeners.
 * Without a connected camera every call answers false.
 */
public class CameraAction {
    private static final CameraAction INSTANCE = new CameraAction();

    public static CameraAction getInstance() {
        return INSTANCE;
    }

    /** The current camera's control client, or null without one; CameraState and CameraProperties use it too. */
    static ICatchWificamControl control() {
        MyCamera camera = GlobalInfo.getInstance().getCurrentCamera();
        // Null both when no camera is current and when the current one hasn't run initCamera or
        // has been destroyed.
        return camera == null ? null : camera.getControlClient();
    }

    /** Completion comes as the camera's capture-complete event. */
    public boolean capturePhoto() {
        ICatchWificamControl control = control();
        return control != null && control.capturePhoto();
    }

    public boolean startMovieRecord() {
        ICatchWificamControl control = control();
        return control != null && control.startMovieRecord();
    }

    public boolean stopVideoCapture() {
        ICatchWificamControl control = control();
        return control != null && control.stopMovieRecord();
    }

    public boolean startTimeLapse() {
        ICatchWificamControl control = control();
        return control != null && control.startTimeLapse();
    }

    public boolean stopTimeLapse() {
        ICatchWificamControl control = control();
        return control != null && control.stopTimeLapse();
    }

    public boolean formatStorage() {
        ICatchWificamControl control = control();
        return control != null && control.formatStorage();
    }

    public boolean zoomIn() {
        ICatchWificamControl control = control();
        return control != null && control.zoomIn();
    }

    public boolean zoomOut() {
        ICatchWificamControl control = control();
        return control != null && control.zoomOut();
    }

    /**
     * Unlike SDKEvent, keeps no record of the listener, and true only means a client was there to
     * register it on. Removing it later needs the same listener instance, and the same camera must
     * still be current.
     */
    public boolean addEventListener(int eventId, ICatchWificamListener listener) {
        ICatchWificamControl control = control();
        if (control == null) {
            return false;
        }
        control.addEventListener(eventId, listener);
        return true;
    }

    /**
     * True means the SDK was called, not that the listener had been registered.
     */
    public boolean delEventListener(int eventId, ICatchWificamListener listener) {
        ICatchWificamControl control = control();
        if (control == null) {
            return false;
        }
        control.delEventListener(eventId, listener);
        return true;
    }
}
