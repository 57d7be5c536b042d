package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.type.ICatchMode;

import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the camera SDK's control client: capture, recording, card, zoom, state and the
 * camera's events (see SimulatedCamera).
 */
public class ICatchWificamControl {
    private final SimulatedCamera camera = SimulatedCamera.get();

    public boolean capturePhoto() {
        return camera.capturePhoto();
    }

    public boolean startMovieRecord() {
        return camera.startRecording(false);
    }

    public boolean stopMovieRecord() {
        return camera.stopRecording(false);
    }

    public boolean startTimeLapse() {
        return camera.startRecording(true);
    }

    public boolean stopTimeLapse() {
        return camera.stopRecording(true);
    }

    public boolean formatStorage() {
        return camera.isSessionOpen() && camera.formatCard();
    }

    public boolean zoomIn() {
        return camera.setInt(SimulatedCamera.DIGITAL_ZOOM, getCurrentZoomRatio() + 10);
    }

    public boolean zoomOut() {
        return camera.setInt(SimulatedCamera.DIGITAL_ZOOM, getCurrentZoomRatio() - 10);
    }

    public int getCurrentZoomRatio() {
        return camera.intValue(SimulatedCamera.DIGITAL_ZOOM);
    }

    public int getMaxZoomRatio() {
        return SimulatedCamera.MAX_ZOOM;
    }

    public boolean isSDCardExist() {
        return camera.isCardReady();
    }

    public int getFreeSpaceInImages() {
        return camera.remainImages();
    }

    public int getRemainRecordingTime() {
        return camera.remainRecordingSeconds();
    }

    public int getVideoRecordingTime() {
        return camera.recordingSeconds();
    }

    public boolean isMovieRecording() {
        return camera.isRecording();
    }

    public boolean isTimeLapseVideoOn() {
        return camera.isTimeLapseRecording();
    }

    public List<ICatchMode> getSupportedModes() {
        return Arrays.asList(ICatchMode.values());
    }

    public void addEventListener(int eventId, ICatchWificamListener listener) {
        camera.addListener(false, eventId, listener);
    }

    public void delEventListener(int eventId, ICatchWificamListener listener) {
        camera.removeListener(false, eventId, listener);
    }

    /** Property-change events: the id is the property code, intValue1 its new value. */
    public void addCustomizeEventListener(int propertyCode, ICatchWificamListener listener) {
        camera.addListener(true, propertyCode, listener);
    }

    public void delCustomizeEventListener(int propertyCode, ICatchWificamListener listener) {
        camera.removeListener(true, propertyCode, listener);
    }
}
