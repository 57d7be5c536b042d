package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;

import java.util.concurrent.ScheduledFuture;

/**
 * Stands in for the camera SDK's video playback client: plays a video of the card as plain
 * generated JPEG frames with their times, and sends the buffering (70: 1 buffering, 2 done),
 * buffer progress (69: percent and seconds buffered) and end (67) events (see SimulatedCamera).
 */
public class ICatchWificamVideoPlayback {
    private static final long TICK_MS = 50;
    private final SimulatedCamera camera = SimulatedCamera.get();
    private double length;
    private double position;
    private long resumedAt;
    private boolean playing;
    private int buffered;
    private ScheduledFuture<?> clock;

    public synchronized boolean play(ICatchFile file) {
        stop();
        if (!camera.isSessionOpen() || camera.fileOf(file) == null) {
            return false;
        }
        length = camera.videoLength(file);
        position = 0;
        buffered = 0;
        resume();
        camera.send(SimulatedCamera.EVENT_CACHE_STATE, 1, 0);
        tick();
        return true;
    }

    private void tick() {
        clock = camera.schedule(this::advance, TICK_MS);
    }

    private void advance() {
        synchronized (this) {
            if (clock == null) {
                return;
            }
            if (buffered < 100) {
                buffered = Math.min(100, buffered + 25);
                camera.send(SimulatedCamera.EVENT_CACHE_PROGRESS, buffered, length * buffered / 100);
                if (buffered == 100) {
                    camera.send(SimulatedCamera.EVENT_CACHE_STATE, 2, 0);
                }
            }
            // The end comes once the whole video is buffered.
            if (buffered == 100 && currentTime() >= length) {
                playing = false;
                clock = null;
                camera.send(SimulatedCamera.EVENT_PLAYBACK_END, 0, 0);
                return;
            }
            tick();
        }
    }

    private double currentTime() {
        double t = playing ? position + (System.currentTimeMillis() - resumedAt) / 1000.0 : position;
        return Math.min(t, length);
    }

    public synchronized boolean pause() {
        if (!playing) {
            return false;
        }
        position = currentTime();
        playing = false;
        return true;
    }

    public synchronized boolean resume() {
        if (playing) {
            return false;
        }
        resumedAt = System.currentTimeMillis();
        playing = true;
        return true;
    }

    public synchronized boolean seek(double seconds) {
        if (clock == null || seconds < 0 || seconds > length) {
            return false;
        }
        position = seconds;
        resumedAt = System.currentTimeMillis();
        return true;
    }

    public synchronized boolean stop() {
        if (clock != null) {
            clock.cancel(false);
            clock = null;
        }
        playing = false;
        return true;
    }

    public synchronized double getLength() {
        return length;
    }

    /** Waits for the next frame and puts it in the buffer with its time; false when not playing. */
    public boolean getNextVideoFrame(ICatchFrameBuffer buffer) {
        try {
            Thread.sleep(1000 / SimulatedCamera.PREVIEW_FPS);
        } catch (InterruptedException e) {
            return false;
        }
        double time;
        synchronized (this) {
            if (!playing) {
                return false;
            }
            time = currentTime();
        }
        buffer.setFrame(camera.frame((int) (time * SimulatedCamera.PREVIEW_FPS)), time);
        return true;
    }
}
