package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.exception.IchInvalidPasswdException;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.exception.IchPtpInitFailedException;

/**
 * Stands in for the camera SDK's session with one camera and its clients. The simulated camera
 * lives in this process, so the address, user and password are not used; a session opens unless
 * the camera is switched off (see SimulatedCamera).
 */
public class ICatchWificamSession {
    private final SimulatedCamera camera = SimulatedCamera.get();
    private boolean prepared;
    private ICatchWificamPreview preview;
    private ICatchWificamPlayback playback;
    private ICatchWificamVideoPlayback videoPlayback;
    private ICatchWificamControl control;
    private ICatchWificamProperty property;
    private ICatchWificamInfo info;

    public boolean prepareSession(String ip, String user, String password)
            throws IchInvalidPasswdException, IchPtpInitFailedException {
        prepared = camera.openSession();
        return prepared;
    }

    public boolean checkConnection() {
        return prepared && camera.isSessionOpen();
    }

    public boolean destroySession() throws IchInvalidSessionException {
        if (!prepared) {
            throw new IchInvalidSessionException("no session");
        }
        prepared = false;
        camera.closeSession();
        return true;
    }

    /** Events sent whether or not a session is open (for instance 19, card in or out). */
    public static void addEventListener(int eventId, ICatchWificamListener listener) {
        SimulatedCamera.get().addListener(false, eventId, listener);
    }

    public static void delEventListener(int eventId, ICatchWificamListener listener) {
        SimulatedCamera.get().removeListener(false, eventId, listener);
    }

    public ICatchWificamPreview getPreviewClient() {
        return preview == null ? preview = new ICatchWificamPreview() : preview;
    }

    public ICatchWificamPlayback getPlaybackClient() {
        return playback == null ? playback = new ICatchWificamPlayback() : playback;
    }

    public ICatchWificamVideoPlayback getVideoPlaybackClient() {
        return videoPlayback == null ? videoPlayback = new ICatchWificamVideoPlayback() : videoPlayback;
    }

    public ICatchWificamControl getControlClient() {
        return control == null ? control = new ICatchWificamControl() : control;
    }

    public ICatchWificamProperty getPropertyClient() {
        return property == null ? property = new ICatchWificamProperty() : property;
    }

    public ICatchWificamInfo getInfoClient() {
        return info == null ? info = new ICatchWificamInfo() : info;
    }
}
