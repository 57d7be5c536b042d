/*
 * Runs a delayed photo capture on the main thread. captureDelaySeconds parses the current camera's
 * delay label, then countdown beeps once and reschedules itself every second. At zero it tells the
 * stop-preview listener before calling CameraAction.capturePhoto. The single shared instance keeps
 * one listener for every caller.
 */
package com.lannotix.sbcapp.Function;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.lannotix.sbcapp.SdkApi.CameraAction;

/**
 * Takes a photo after the camera's capture delay (for cameras that leave the delay to the app):
 * one beep a second while counting down, then the preview is stopped through the listener and
 * the camera shoots.
 */
public class PhotoCapture {
    private static PhotoCapture instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnStopPreviewListener onStopPreviewListener;

    public interface OnStopPreviewListener {
        void onStop();
    }

    public static synchronized PhotoCapture getInstance() {
        if (instance == null) {
            instance = new PhotoCapture();
        }
        return instance;
    }

    /** The listener replaces the one given before. */
    public void addOnStopPreviewListener(OnStopPreviewListener listener) {
        this.onStopPreviewListener = listener;
    }

    public void startCapture() {
        countdown(captureDelaySeconds());
    }

    private void countdown(final int secondsLeft) {
        // With no delay (0, or a label with no leading digits) the capture happens at once, with
        // no beep.
        if (secondsLeft <= 0) {
            if (onStopPreviewListener != null) {
                onStopPreviewListener.onStop();
            }
            CameraAction.getInstance().capturePhoto();
            return;
        }
        // A new tone generator for each beep, released by the delayed step one second later, well
        // after the 150 ms tone has ended.
        ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tone.release();
                countdown(secondsLeft - 1);
            }
        }, 1000);
    }

    /** The leading number of the delay's text ("5s" gives 5); 0 when it has none ("Off"). */
    private static int captureDelaySeconds() {
        MyCamera camera = GlobalInfo.getInstance().getCurrentCamera();
        String text = camera == null ? null : camera.getCaptureDelay().getCurrentUiStringInPreview();
        int seconds = 0;
        // Reads leading digits only: "2s" gives 2, "10s" gives 10, and the off text or a null
        // camera gives 0.
        for (int i = 0; text != null && i < text.length() && Character.isDigit(text.charAt(i)); i++) {
            seconds = seconds * 10 + (text.charAt(i) - '0');
        }
        return seconds;
    }
}
