package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;
import com.lannotix.wificam.customer.type.ICatchStreamParam;

/**
 * Stands in for the camera SDK's live preview client: plain generated JPEG frames with their
 * times (see SimulatedCamera).
 */
public class ICatchWificamPreview {
    private final SimulatedCamera camera = SimulatedCamera.get();

    /** Starting a running stream keeps it running. */
    public boolean start(ICatchStreamParam param, ICatchPreviewMode mode, boolean disableAudio) {
        return camera.startStream(mode);
    }

    public boolean stop() {
        return camera.stopStream();
    }

    public boolean changePreviewMode(ICatchPreviewMode mode) {
        if (!camera.isSessionOpen()) {
            return false;
        }
        camera.setPreviewMode(mode);
        return true;
    }

    /** Waits for the next frame and puts it in the buffer; false once the stream is stopped. */
    public boolean getNextVideoFrame(ICatchFrameBuffer buffer) {
        byte[] frame = camera.nextPreviewFrame();
        if (frame == null) {
            return false;
        }
        buffer.setFrame(frame, camera.streamSeconds());
        return true;
    }
}
