/*
 * Every call finds the video playback client of the camera current at that moment. play starts a
 * file, and pause, resume, seek and stop act on the client found at their own call. A true return
 * only means the SDK accepted the request.
 */
package com.lannotix.sbcapp.SdkApi;

import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.lannotix.wificam.customer.ICatchWificamVideoPlayback;
import com.lannotix.wificam.customer.type.ICatchFile;

/**
 * Plays a video from the current camera's card. Its caching and end events come through
 * CameraAction's listeners (70, 69, 67).
 */
public class VideoPlayback {
    private static final VideoPlayback INSTANCE = new VideoPlayback();

    public static VideoPlayback getInstance() {
        return INSTANCE;
    }

    private static ICatchWificamVideoPlayback client() {
        MyCamera camera = GlobalInfo.getInstance().getCurrentCamera();
        return camera == null ? null : camera.getVideoPlaybackClint();
    }

    public boolean startPlaybackStream(ICatchFile file) {
        ICatchWificamVideoPlayback client = client();
        return client != null && client.play(file);
    }

    /** In hundredths of a second. */
    public int getVideoDuration() {
        ICatchWificamVideoPlayback client = client();
        // Seconds times 100, truncated toward zero: 12.345 s gives 1234; 0 without a camera.
        return client == null ? 0 : (int) (client.getLength() * 100);
    }

    public boolean pausePlayback() {
        ICatchWificamVideoPlayback client = client();
        return client != null && client.pause();
    }

    public boolean resumePlayback() {
        ICatchWificamVideoPlayback client = client();
        return client != null && client.resume();
    }

    /**
     * Takes seconds, unlike the hundredths getVideoDuration gives, so a position taken from that
     * must be divided by 100 first.
     */
    public boolean videoSeek(double seconds) {
        ICatchWificamVideoPlayback client = client();
        return client != null && client.seek(seconds);
    }

    public boolean stopPlaybackStream() {
        return stopPlaybackStream(client());
    }

    /**
     * Takes a client, so playback can be stopped on the client it started on.
     */
    public boolean stopPlaybackStream(ICatchWificamVideoPlayback client) {
        return client != null && client.stop();
    }
}
