/*
 * Three states a video playback can be in: idle, playing or paused.
 */
package com.lannotix.sbcapp.Mode;

/**
 * State of a camera video playback.
 */
public enum VideoPbMode {
    MODE_VIDEO_IDLE, MODE_VIDEO_PLAY, MODE_VIDEO_PAUSE
}
