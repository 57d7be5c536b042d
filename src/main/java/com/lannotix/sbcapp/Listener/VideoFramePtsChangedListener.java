/*
 * MPreview calls it on the main thread for every frame it receives.
 */
package com.lannotix.sbcapp.Listener;

/**
 * Told the time of each frame a playback shows, in seconds.
 */
public interface VideoFramePtsChangedListener {
    void onFramePtsChanged(double pts);
}
