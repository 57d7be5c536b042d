/*
 * Draws frames from the camera's live preview or video playback client in a custom view. start
 * creates a render thread that loops on getNextVideoFrame, decodes each frame and posts it to the
 * main thread, where it becomes the current frame and triggers onDraw. renderThread also works as
 * a stop token: the loop and each posted update check it still equals their own thread, so stop or
 * a new start retires the old one.
 */
package com.lannotix.sbcapp.ExtendComponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.lannotix.sbcapp.Listener.VideoFramePtsChangedListener;
import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.lannotix.wificam.customer.ICatchWificamPreview;
import com.lannotix.wificam.customer.ICatchWificamVideoPlayback;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;

/**
 * Shows the frames of the camera's live preview or of a camera video playback. A render thread
 * pulls the JPEG frames from the camera; each is drawn fitted into the view, and its time (in
 * seconds) goes to the listener.
 */
public class MPreview extends View {
    /** launchMode of start: a camera video playback. */
    public static final int LAUNCH_PLAYBACK = 1;
    /** launchMode of start: the live preview stream. */
    public static final int LAUNCH_PREVIEW = 2;
    /** Wait before asking again when no frame came (stream not running, playback paused). */
    private static final long NO_FRAME_WAIT_MS = 30;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();
    private VideoFramePtsChangedListener framePtsChangedListener;
    /**
     * Volatile because the render thread reads it on every pass while the main thread replaces it
     * in start and stop.
     */
    private volatile Thread renderThread;
    /**
     * Written only on the main thread inside posted runnables and read in onDraw, so it needs no
     * lock.
     */
    private Bitmap frame;

    public MPreview(Context context) {
        super(context);
    }

    public MPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addVideoFramePtsChangedListener(VideoFramePtsChangedListener listener) {
        this.framePtsChangedListener = listener;
    }

    /**
     * Starts showing the camera's live preview (LAUNCH_PREVIEW) or its video playback
     * (LAUNCH_PLAYBACK), replacing what was shown before.
     */
    public boolean start(MyCamera camera, int launchMode) {
        // Stops any earlier stream first, so at most one render thread is current even when this
        // start then fails.
        stop();
        if (camera == null) {
            return false;
        }
        // Only the client matching launchMode is fetched; an unknown mode leaves both null and
        // start returns false.
        final ICatchWificamPreview preview = launchMode == LAUNCH_PREVIEW ? camera.getpreviewStreamClient() : null;
        final ICatchWificamVideoPlayback playback = launchMode == LAUNCH_PLAYBACK ? camera.getVideoPlaybackClint() : null;
        if (preview == null && playback == null) {
            return false;
        }
        renderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                render(preview, playback);
            }
        }, "MPreview");
        renderThread.start();
        return true;
    }

    public void stop() {
        // Clearing the field before interrupting ends the loop at its next check even if it is
        // inside getNextVideoFrame rather than sleeping.
        Thread thread = renderThread;
        renderThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void render(ICatchWificamPreview preview, ICatchWificamVideoPlayback playback) {
        final Thread self = Thread.currentThread();
        ICatchFrameBuffer buffer = new ICatchFrameBuffer();
        while (renderThread == self) {
            boolean got = preview != null ? preview.getNextVideoFrame(buffer) : playback.getNextVideoFrame(buffer);
            // No frame, or an empty one, waits NO_FRAME_WAIT_MS and tries again; an interrupt
            // during that wait ends the thread.
            if (!got || buffer.getFrameSize() <= 0) {
                try {
                    Thread.sleep(NO_FRAME_WAIT_MS);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            final Bitmap bitmap = BitmapFactory.decodeByteArray(buffer.getBuffer(), 0, buffer.getFrameSize());
            final double pts = buffer.getPresentationTime();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Drops updates posted by a thread that has since been stopped or replaced, so
                    // a late frame cannot overwrite the new stream.
                    if (renderThread != self) {
                        return;
                    }
                    // A frame that fails to decode keeps the previous image but still reports its
                    // time.
                    if (bitmap != null) {
                        frame = bitmap;
                        invalidate();
                    }
                    if (framePtsChangedListener != null) {
                        framePtsChangedListener.onFramePtsChanged(pts);
                    }
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = frame;
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        // Fit-inside scaling, centred: e.g. a 640x360 frame in a 1080x1080 view scales by
        // min(1.6875, 3.0) = 1.6875 to 1080x608, with top (1080-608)/2 = 236.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        int w = Math.round(bitmap.getWidth() * scale);
        int h = Math.round(bitmap.getHeight() * scale);
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        dst.set(left, top, left + w, top + h);
        canvas.drawBitmap(bitmap, null, dst, paint);
    }
}
