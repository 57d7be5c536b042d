/*
 * Unlike the other helpers, takes the preview client from the caller instead of looking up the
 * current camera. It acts on whichever camera's client is passed, and a null client simply gives
 * FALSE or false.
 */
package com.lannotix.sbcapp.SdkApi;

import com.lannotix.sbcapp.BaseItems.Tristate;
import com.lannotix.wificam.customer.ICatchWificamPreview;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;
import com.lannotix.wificam.customer.type.ICatchStreamParam;

/**
 * The live preview stream of a preview client. Starting a running stream keeps it running.
 */
public class PreviewStream {
    private static final PreviewStream INSTANCE = new PreviewStream();

    public static PreviewStream getInstance() {
        return INSTANCE;
    }

    /**
     * Switches the mode of a stream through the given client; false for a null client or when the
     * SDK refuses.
     */
    public boolean changePreviewMode(ICatchWificamPreview previewClient, ICatchPreviewMode mode) {
        return previewClient != null && previewClient.changePreviewMode(mode);
    }

    /** NORMAL when the stream runs, FALSE when it could not start. */
    public Tristate startMediaStream(ICatchWificamPreview previewClient, ICatchStreamParam param,
                                     ICatchPreviewMode mode, boolean disableAudio) {
        if (previewClient != null && previewClient.start(param, mode, disableAudio)) {
            return Tristate.NORMAL;
        }
        return Tristate.FALSE;
    }

    public boolean stopMediaStream(ICatchWificamPreview previewClient) {
        return previewClient != null && previewClient.stop();
    }
}
