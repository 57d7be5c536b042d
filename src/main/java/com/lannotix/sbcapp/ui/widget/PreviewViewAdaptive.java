/*
 * Hosts a camera preview inside an inflated RelativeLayout. setStream creates either a TextureView
 * (surface type 2) or a SurfaceView, adds it to the container and marks a start as pending. When
 * the surface becomes available, the surface callbacks size the preview from the stream's frame
 * format and start or resume the PreviewStream on a worker thread. When the surface goes away,
 * they pause it again. A loading observer and a per-frame callback send visibility and layout
 * updates back to the UI thread with post. Touch handling adds pinch zoom between 1x and 5x,
 * dragging while zoomed, and double-tap or scale-label taps that step the zoom, all applied as
 * scale, pivot and translation on the preview view.
 */
package com.lannotix.sbcapp.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ordro.remotecamera.R;

import java.util.Timer;
import java.util.TimerTask;

import logging.DebugLog;
import display.DisplayUtils;
import observer.LoadingObserver;
import callback.FrameCallback;
import callback.StreamFrameCallback;
import stream.PreviewStream;
import stream.StreamInfo;
import frame.FrameData;
import frame.FrameFormat;
import frame.StreamHolder;
import log.Logger;

/**
 * Implements both surface callback interfaces because the preview can be either view type. Only
 * the interface matching the view created in setStream is registered, so only that set of
 * callbacks fires.
 */
public class PreviewViewAdaptive extends RelativeLayout implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {
    private static String TAG = PreviewViewAdaptive.class.getSimpleName();
    private View previewView;
    private ProgressBar loadingBar;
    private ImageView cameraImage;
    private RelativeLayout connectLoadingLayout;
    private ProgressBar connectLoadingBar;
    private TextView connectLoadingText;
    private TextView scaleText;
    private RelativeLayout containerLayout;

    /**
     * Surface handed to the stream on resume. For a TextureView it is a wrapper created here and
     * released on destroy; for a SurfaceView it is the holder's surface.
     */
    private Surface surface;
    /**
     * Set by the first create/available callback and cleared on destroy, so only the first
     * callback after a destroy stores a new surface. updateLayoutArea does nothing while this is
     * false.
     */
    private boolean hasSurface = false;
    /**
     * Set by setStream and cleared by startStreamingAndDecode, so a start happens once, on the
     * next surface callback after setStream.
     */
    private boolean needStart = false;
    /**
     * Passed to the stream as its frame callback when non-null at start time.
     */
    private FrameCallback loadingListener = null;
    /**
     * Frame size in pixels. Filled from the stream info or from decoded frames; zero means unknown
     * and stops updateLayoutArea.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;
    /**
     * Parent size used for the last layout, so a repeated call with the same non-zero size is
     * skipped.
     */
    private int lastUiChangedWidth = 0;
    private int lastUiChangedHeight = 0;
    private View parentView;
    /**
     * True only after a pause has taken effect; pauseStreaming checks it, resumeStreaming clears
     * it on success.
     */
    private boolean streamPaused = false;

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * NONE ignores moves, DRAG pans with one finger, ZOOM scales with two fingers.
     */
    private int mode = NONE;

    /**
     * Position of the finger at ACTION_DOWN, the origin for drag offsets; during a pinch it holds
     * the first pointer.
     */
    private PointF pointA = new PointF();
    private PointF pointB = new PointF();
    /**
     * Current gesture centre in view coordinates. applyScale also reads it to derive the
     * translation when already zoomed.
     */
    private PointF midPoint = new PointF();
    /**
     * Pivot of the current zoom, converted back into unscaled preview coordinates so it can be
     * reused by later gestures and the scale label.
     */
    private PointF lastMidPoint = new PointF();
    // pivot of the most recently applied scale
    private PointF scalePivot = new PointF();
    /**
     * Finger spacing when the second finger went down; the divisor for pinch scale.
     */
    private float oldDistance = 1.0f;
    /**
     * Scale at the start of the current gesture; the pinch ratio multiplies this value.
     */
    private float oldScale = 1.0f;
    private float scale = 1.0f;
    /**
     * oldDrag is the translation committed at the end of the last gesture; drag is the live
     * translation.
     */
    private PointF oldDrag = new PointF();
    private PointF drag = new PointF();

    private GestureDetector gestureDetector = null;
    private ZoomListener zoomListener = null;

    /**
     * Delays hiding the scale label after the zoom returns to 1x.
     */
    private Timer hideTimer;

    private PreviewStream stream = null;

    private StreamSizeChangeListener sizeListener;

    /**
     * Passed to attachPreviewView and also enables the panorama branch in layoutPreview, so it
     * must be set before the stream starts.
     */
    private boolean isSdkRender = false;

    /**
     * Read only when setStream first creates the preview view; 2 selects TextureView, any other
     * value SurfaceView.
     */
    private int streamType = 1;

    /**
     * Gates pinch, drag and double-tap zoom; the scale label click does not check it.
     */
    private boolean enable = false;

    private StreamLaunchListener streamLaunchListener;

    public PreviewViewAdaptive(Context context, AttributeSet attrs) {
        // Delegates with style 0 so both constructors share initViews and setupScaleElements.
        this(context, attrs, 0);
    }

    /**
     * Inflates the child layout into this view and looks up its parts; it must run before anything
     * that touches scaleText, containerLayout or the loading views.
     */
    private void initViews(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.media_render_view_layout, this);
        loadingBar = findViewById(R.id.media_camera_preview_loading);
        cameraImage = findViewById(R.id.media_camera_pv_image);
        containerLayout = findViewById(R.id.media_txv_container);
        // The parent of the container is the view whose size drives the preview layout.
        parentView = (View) containerLayout.getParent();
        connectLoadingLayout = findViewById(R.id.media_connect_loading_layout);
        connectLoadingBar = findViewById(R.id.media_connect_loading_bar);
        connectLoadingText = findViewById(R.id.media_connect_loading_txt);
        scaleText = findViewById(R.id.media_scale_txt);
        // Reacts only to width or height changes, not to pure moves of the parent.
        parentView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                if ((right - left) != (oldRight - oldLeft) || (bottom - top) != (oldBottom - oldTop)) {
                    // Posting defers updateLayoutArea until after the current layout pass, when
                    // the parent reports its new size.
                    containerLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            updateLayoutArea();
                        }
                    });
                }
            }
        });
    }

    /**
     * find the distance between two points
     */
    private float distance(float x1, float y1, float x2, float y2) {
        // For example, (0,0) and (3,4) give sqrt(9+16) = 5.
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Double taps step the zoom; single taps are turned into ordinary clicks on this view.
     */
    private void setupGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Routes a confirmed single tap to this view's click listeners, so a click is not
                // fired for the first tap of a double tap.
                performClick();
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                // Consumes the event without acting while no preview exists.
                if (previewView == null) {
                    return true;
                }

                if (!enable) {
                    return false;
                }
                // Only the down event of the second tap steps the zoom. Its move and up events only
                // fix oldScale as the base for the next gesture.
                if (e.getAction() != MotionEvent.ACTION_DOWN) {
                    oldScale = scale;
                    return true;
                }
                // The tap position is in view coordinates and becomes the new gesture centre.
                float pivotPointX = e.getX();
                float pivotPointY = e.getY();
                midPoint.set(pivotPointX, pivotPointY);
                oldScale = scale;

                // When zoomed, maps the tap back to unscaled coordinates by undoing the scale
                // about the last pivot and the committed drag. For example, with pivot x 100,
                // scale 2.5 and no drag, a tap at x 200 gives 100 + 100/2.5 = 140, and 140 maps
                // back to 100 + 40*2.5 = 200 on screen.
                if (oldScale > 1) {
                    pivotPointX = lastMidPoint.x + (midPoint.x - lastMidPoint.x) / oldScale - oldDrag.x / oldScale;
                    pivotPointY = lastMidPoint.y + (midPoint.y - lastMidPoint.y) / oldScale - oldDrag.y / oldScale;
                }

                // Stored so the next double tap, pinch or label click starts from this pivot.
                lastMidPoint.set(pivotPointX, pivotPointY);
                doubleClickZoom(pivotPointX, pivotPointY);

                return super.onDoubleTapEvent(e);
            }
        });

        // Returning false lets the same event continue to onTouchEvent, so the detector sees taps
        // while pinch and drag are still handled there.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    /**
     * A tap on the scale label steps the zoom like a double tap. At 1x it zooms about the preview
     * centre (integer halves of its size); otherwise it reuses the last pivot.
     */
    private void setupScaleElements() {
        scaleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previewView == null) {
                    return;
                }
                if (scale == 1.0f) {
                    lastMidPoint.set(previewView.getWidth() / 2, previewView.getHeight() / 2);
                }
                doubleClickZoom(lastMidPoint.x, lastMidPoint.y);
            }
        });
        // Runs after the label listener; both rely on initViews having found the views.
        setupGestureDetector();
    }

    /**
     * Called from the worker thread in startStreamingAndDecode, not the UI thread. onStreamReady
     * follows a successful start or a resume of a started stream; onStreamFailed follows a failed
     * start.
     */
    public interface StreamSizeChangeListener {
        void onStreamReady();

        void onStreamFailed();
    }

    // maximum supported scale factor
    private float MAX_SCALE_FACTOR = 5F;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        DebugLog.log("widthMeasureSpec=" + widthMeasureSpec + ",heightMeasureSpec=" + heightMeasureSpec);
    }


    /**
     * Keeps the scaled preview covering the container while dragging. With scale s about pivot p
     * and width w, the left edge sits at p(1-s)+tx and the right at p+(w-p)s+tx, so tx must stay
     * within [-(w-p)(s-1), p(s-1)]. For w 1000, p 500 and s 2 that range is [-500, 500]. At s 1
     * both bounds are 0, so any drag snaps back.
     */
    private void clampDrag() {
        float maxLeft = lastMidPoint.x * (scale - 1);
        float bound = (previewView.getWidth() - lastMidPoint.x) * (scale - 1);
        if (previewView.getTranslationX() > maxLeft) {
            // drag is clamped too, so the value committed on ACTION_UP matches what is on screen.
            drag.x = maxLeft;
            previewView.setTranslationX(drag.x);
        } else if (-previewView.getTranslationX() > bound) {
            drag.x = -bound;
            previewView.setTranslationX(drag.x);
        }

        float maxTop = lastMidPoint.y * (scale - 1);
        float bottom = -(previewView.getHeight() - lastMidPoint.y) * (scale - 1);
        if (previewView.getTranslationY() > maxTop) {
            drag.y = maxTop;
            previewView.setTranslationY(drag.y);
        } else if (previewView.getTranslationY() < bottom) {
            drag.y = bottom;
            previewView.setTranslationY(drag.y);
        }
    }

    /**
     * Same clamping as clampDrag but with an explicit pivot and scale. The scale parameter shadows
     * the field, so callers pass the value just applied.
     */
    private void clampDragFromScale(float pivotX, float pivotY, float scale) {
        float maxLeft = pivotX * (scale - 1);
        float bound = (previewView.getWidth() - pivotX) * (scale - 1);
        if (previewView.getTranslationX() > maxLeft) {
            drag.x = maxLeft;
            previewView.setTranslationX(drag.x);
        } else if (-previewView.getTranslationX() > bound) {
            drag.x = -bound;
            previewView.setTranslationX(drag.x);
        }

        float maxTop = pivotY * (scale - 1);
        float bottom = -(previewView.getHeight() - pivotY) * (scale - 1);
        if (previewView.getTranslationY() > maxTop) {
            drag.y = maxTop;
            previewView.setTranslationY(drag.y);
        } else if (previewView.getTranslationY() < bottom) {
            drag.y = bottom;
            previewView.setTranslationY(drag.y);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }


    /**
     * Show/Hide loading status view
     */
    public void setLoadingBarVisibility(int visibility) {
        if (loadingBar != null) {
            loadingBar.setVisibility(visibility);
        }
    }

    /**
     * Registers an observer that marks loading state; it does nothing when no stream is set. The
     * observer may fire off the UI thread, so it posts to the view's handler. true shows the
     * loading bar; false hides the connect layout, placeholder image and loading bar.
     */
    public void setFrameLoadingListener() {
        if (stream != null) {
            LoadingObserver loadingObserver = new LoadingObserver() {
                @Override
                public void onLoadingChanged(Object obj) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The observer's object is cast to Boolean, so the stream must report
                            // a Boolean here.
                            if ((Boolean) obj) {
                                setLoadingBarVisibility(VISIBLE);
                            } else {
                                hideConnectLoadingLayout();
                                setCameraImageVisibility(GONE);
                                setLoadingBarVisibility(GONE);
                            }
                        }
                    });
                }
            };
            Logger.info(TAG, "setFrameLoadingListener:loadingObserver = " + loadingObserver);
            stream.setLoadingObserver(loadingObserver);
        }
    }

    /**
     * Set the source image
     */
    public void setBackgroundImage(int ipt) {
        cameraImage.setImageResource(ipt);
    }

    /**
     * Set the source image
     */
    public void setBackgroundImage(byte[] ipt) {
        // A null array leaves the current image unchanged; otherwise the bytes are decoded with
        // BitmapFactory and shown.
        if (ipt != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(ipt, 0, ipt.length);
            cameraImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Show/Hide background image
     */
    public void setCameraImageVisibility(int visibility) {
        if (cameraImage != null) {
            cameraImage.setVisibility(visibility);
        }
    }

    /**
     * Set the container background resource
     */
    public void setContainerBackground(int backgroundId) {
        // Ids of 0 or below are ignored.
        if (containerLayout != null && backgroundId > 0) {
            containerLayout.setBackgroundResource(backgroundId);
        }
    }

    /**
     * Hide the connect loading layout
     */
    public void hideConnectLoadingLayout() {
        // No null check; it relies on initViews having found the layout in the constructor.
        connectLoadingLayout.setVisibility(GONE);
    }

    /**
     * The order matters: store the surface, size the preview, start if setStream left a start
     * pending, then resume a stream that is already running. stream must be non-null here.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.info(TAG, " surfaceCreated hasSurface=" + hasSurface + " needStart=" + needStart);
        if (!hasSurface) {
            hasSurface = true;
            surface = holder.getSurface();
        }
        updateLayoutArea();
        if (needStart) {
            startStreamingAndDecode();
        }
        resumeStreaming();
        // The start runs asynchronously, so the stream is often not streaming yet; the placeholder
        // image shows until the loading observer reports false and hides it.
        if (!stream.isStreaming()) {
            setCameraImageVisibility(View.VISIBLE);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.info(TAG, " surfaceChanged width:" + width + " height:" + height);
        if (stream != null) {
            // The viewport always covers the full new surface from the origin.
            stream.setViewport(0, 0, width, height);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.info(TAG, " surfaceDestroyed");
        // Clearing the flag lets the next surfaceCreated store the new surface.
        hasSurface = false;
        pauseStreaming();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.info(TAG, " onSurfaceTextureAvailable hasSurface=" + hasSurface + " needStart=" + needStart);
        if (!hasSurface) {
            hasSurface = true;
            // A TextureView supplies a SurfaceTexture, so a Surface wrapper is created for the
            // stream and released in onSurfaceTextureDestroyed.
            this.surface = new Surface(surface);
        }
        updateLayoutArea();
        if (needStart) {
            startStreamingAndDecode();
        }
        resumeStreaming();
        if (!stream.isStreaming()) {
            setCameraImageVisibility(VISIBLE);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logger.info(TAG, " onSurfaceTextureSizeChanged width:" + width + " height:" + height);
        if (stream != null) {
            stream.setViewport(0, 0, width, height);
        }
        // A size change resets zoom and translation to 1x about the origin, so a stale pivot and
        // drag are not kept for the new size.
        resetScaleState();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.info(TAG, " onSurfaceTextureDestroyed");
        hasSurface = false;
        pauseStreaming();
        // Releases the wrapper created when the texture became available. Returning true lets the
        // TextureView release the SurfaceTexture itself.
        this.surface.release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private void startStreamingAndDecode() {
        Logger.info(TAG, "startStreamingAndDecode");
        // Cleared first so later surface callbacks only resume and do not start again.
        needStart = false;
        if (stream != null) {
            stream.setStreamFrameCallback(new StreamFrameCallback() {
                @Override
                public void onFrame(FrameData frametData) {
                    int frameW = frametData.getWidth();
                    int frameH = frametData.getHeight();
                    // Frames reporting a zero size keep the last known dimensions.
                    if ((frameW > 0) && (frameH > 0)) {
                        frameHeight = frameH;
                        frameWidth = frameW;
                    }
                    // Layout params must change on the UI thread, so each frame posts a layout
                    // pass sized to the parent.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            int mWidth = ((View) getParent()).getWidth();
                            int mHeight = ((View) getParent()).getHeight();
                            layoutPreview(mWidth, mHeight, frameWidth, frameHeight);
                        }
                    });
                }
            });
        }

        // Starting the stream runs on a new thread, so the launch and size listeners are called
        // from that thread. API 23 and later use isStarted, setSurface and setPaused; older
        // versions use isStreamStarted and setStreamPaused with an int result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Without a preview view nothing starts, and needStart is already cleared, so
                    // only a new setStream re-arms the start.
                    if (previewView == null) {
                        return;
                    }

                    Logger.info(TAG, "do  setFrameLoadingListener:");
                    setFrameLoadingListener();
                    // The preview is attached before starting so the stream has a target when the
                    // first frame arrives.
                    stream.attachPreviewView(previewView, isSdkRender);

                    if (loadingListener != null) {
                        stream.setFrameCallback(loadingListener);
                    }
                    // A fresh start reports success to both listeners, or an error with a string
                    // resource id and onStreamFailed.
                    if (!stream.isStarted()) {
                        if (stream.startStreaming()) {
                            if (streamLaunchListener != null) {
                                streamLaunchListener.onLaunchSuccess();
                            }
                            if (sizeListener != null) {
                                sizeListener.onStreamReady();
                            }
                        } else {
                            if (streamLaunchListener != null) {
                                streamLaunchListener.onLaunchError(R.string.media_text_stream_launch_failed);
                            }
                            if (sizeListener != null) {
                                sizeListener.onStreamFailed();
                            }
                        }
                    } else {
                        // An already started stream is rebound to the current surface and unpaused
                        // instead of restarted.
                        stream.setSurface(surface);
                        stream.setPaused(false);
                        streamPaused = false;
                        if (sizeListener != null) {
                            sizeListener.onStreamReady();
                        }
                    }
                    Logger.info(TAG, "call preview.startStreaming, getStream");
                } else {
                    if (previewView == null) {
                        return;
                    }

                    Logger.info(TAG, "do  setFrameLoadingListener:");
                    setFrameLoadingListener();
                    stream.attachPreviewView(previewView, isSdkRender);

                    if (loadingListener != null) {
                        stream.setFrameCallback(loadingListener);
                    }
                    if (!stream.isStreamStarted()) {
                        if (stream.startStreaming()) {
                            if (streamLaunchListener != null) {
                                streamLaunchListener.onLaunchSuccess();
                            }
                            if (sizeListener != null) {
                                sizeListener.onStreamReady();
                            }
                        } else {
                            if (streamLaunchListener != null) {
                                streamLaunchListener.onLaunchError(R.string.media_text_stream_launch_failed);
                            }
                            if (sizeListener != null) {
                                sizeListener.onStreamFailed();
                            }
                        }

                    } else {
                        // On older versions only a return value of 0 counts as resumed; any other
                        // value leaves streamPaused unchanged.
                        if (stream.setStreamPaused(false) == 0) {
                            streamPaused = false;
                        }
                    }
                    Logger.info(TAG, "call preview.startStreaming, getStream");
                }
            }
        }).start();
    }

    /**
     * streamPaused is set true only after a pause has taken effect.
     * This guard keeps a second pause from being issued.
     */
    public void pauseStreaming() {
        // Pauses only a stream that is streaming. On API 23 and later the pause is assumed to
        // succeed; on older versions only a return of 0 sets the flag.
        if (!streamPaused) {
            if (stream != null && stream.isStreaming()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    stream.setPaused(true);
                    streamPaused = true;
                } else {
                    if (stream.setStreamPaused(true) == 0) {
                        streamPaused = true;
                    }
                }
            }
        }
    }

    /**
     * Has no streamPaused guard. On API 23 and later the current surface is bound again before
     * unpausing, because it may be a new one after the surface was recreated.
     */
    public void resumeStreaming() {
        if (stream != null && stream.isStreaming()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                stream.setSurface(surface);
                stream.setPaused(false);
                streamPaused = false;
            } else {
                if (stream.setStreamPaused(false) == 0) {
                    streamPaused = false;
                }
            }
        }

    }

    /**
     * For a TextureView each call wraps the current SurfaceTexture in a new Surface; for a
     * SurfaceView it returns the holder's surface. Any other case returns null.
     */
    public Surface getSurface() {
        if (previewView == null) {
            return null;
        }
        if (previewView instanceof TextureView) {
            SurfaceTexture surfaceTexture = ((TextureView) previewView).getSurfaceTexture();
            return new Surface(surfaceTexture);
        } else if (previewView instanceof SurfaceView) {
            SurfaceView surfaceView = ((SurfaceView) previewView);
            return surfaceView.getHolder().getSurface();
        }
        return null;
    }

    /**
     * Takes the frame size from the stream's frame format first, then from its holder's format,
     * and otherwise keeps the sizes from decoded frames. It stops if the frame or parent size is
     * zero or the parent size has not changed.
     */
    public void updateLayoutArea() {
        if (!hasSurface || previewView == null) {
            Logger.warn(TAG, "surfaceView == null!");
            return;
        }
        // stream is used without a null check; it is set whenever the surface callbacks can run.
        StreamInfo streamInfo = stream.getStreamInfo();
        if (null != streamInfo && null != streamInfo.getFrameFormat()) {
            FrameFormat format = streamInfo.getFrameFormat();

            frameHeight = format.getHeight();
            frameWidth = format.getWidth();

        } else if (null != streamInfo && null != streamInfo.getStreamHolder()) {
            StreamHolder holder = streamInfo.getStreamHolder();

            frameHeight = holder.getFormat().getHeight();
            frameWidth = holder.getFormat().getWidth();

        }
        if (frameWidth == 0 || frameHeight == 0) {
            Logger.warn(TAG, "frameHeigth == 0 || frameWidth == 0");
            return;
        }
        int mWidth = ((View) getParent()).getWidth();
        int mHeight = ((View) getParent()).getHeight();

        Logger.debug(TAG, "setTextViewArea mWidth:" + mWidth + " mHeigth:" + mHeight);
        Logger.debug(TAG, "setTextViewArea frameWidth:" + frameWidth + " frameHeigth:" + frameHeight);
        if (mWidth == 0 || mHeight == 0) {
            Logger.warn(TAG, "mWidth == 0 || mHeigth == 0");
            return;
        }
        if (lastUiChangedWidth != 0 && lastUiChangedWidth == mWidth && lastUiChangedHeight != 0 && lastUiChangedHeight == mHeight) {
            Logger.warn(TAG, "width not changed!");
            return;
        }
        // Recorded only after the frame and parent sizes are known, so an early skipped call does
        // not block a later layout.
        lastUiChangedWidth = mWidth;
        lastUiChangedHeight = mHeight;

        layoutPreview(mWidth, mHeight, frameWidth, frameHeight);
        Logger.debug(TAG, "end setTextViewArea ");
    }

    public boolean isPanorama(long rawWidth, long rawHeight) {
        // True when the width is at least twice the height and neither is zero. For example,
        // 3840x1920 is panoramic; 1920x1080 is not, since 2*1080 = 2160 > 1920. The long
        // parameters keep rawHeight*2 from overflowing.
        if (0 != rawWidth && 0 != rawHeight && rawWidth >= rawHeight * 2) {
            return true;
        }

        return false;
    }

    /**
     * Gives the preview view centred MATCH_PARENT layout params; the panorama test applies only
     * when isSdkRender is set. It must run on the UI thread, which each caller ensures by posting
     * or by running from layout or surface callbacks.
     */
    private void layoutPreview(int mWidth, int mHeight, int frameWidth, int frameHeight) {
        if (isSdkRender && isPanorama(frameWidth, frameHeight)) {
            Logger.info(TAG, "setTextureViewLayoutParams isPanorama");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            previewView.setLayoutParams(params);
        } else {
            // A bad frame size only logs; the layout is still applied.
            if (frameHeight <= 0 || frameWidth <= 0) {
                Logger.warn(TAG, "setTextViewArea frameWidth or frameHeight <= 0!!!");
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);

            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            DisplayUtils.getScreenWidth(getContext());
            DisplayUtils.getScreenHeight(getContext());
            previewView.setLayoutParams(params);
        }
    }

    /**
     * The listener gets true on each first finger down, and false when a pinch starts or a drag
     * moves while zoomed.
     */
    public void setClickListener(ZoomListener clickListener) {
        this.zoomListener = clickListener;
    }

    public void setEnableZoom(boolean enable) {
        this.enable = enable;
    }

    public void setOnStreamSizeChangeListener(StreamSizeChangeListener listener) {
        this.sizeListener = listener;
    }

    public interface ZoomListener {
        void onZoomChanged(boolean enabled);
    }

    /**
     * Read when the stream is attached and on each layout, so it should be set before setStream.
     */
    public void setSdkRender(boolean sdkRender) {
        isSdkRender = sdkRender;
    }

    /**
     * Creates the preview view only once, so setSurfaceType must come first. The start is deferred
     * until the next surface-available callback.
     */
    public void setStream(PreviewStream stream) {
        this.stream = stream;
        if (previewView == null) {
            if (streamType == 2) {
                TextureView textureView = new TextureView(getContext());
                textureView.setSurfaceTextureListener(this);
                previewView = textureView;
            } else {
                SurfaceView surfaceView = new SurfaceView(getContext());
                surfaceView.getHolder().addCallback(this);
                previewView = surfaceView;
            }
            // Inserted at index 0 so it is drawn before the container's other children.
            containerLayout.addView(previewView, 0);
        }
        needStart = true;
    }

    public void setSurfaceType(int streamType) {
        this.streamType = streamType;
    }

    /**
     * Moves the preview without changing its layout; clamping is applied separately by callers.
     */
    private void setTranslation(float translationX, float translationY) {
        previewView.setTranslationX(translationX);
        previewView.setTranslationY(translationY);
    }

    /**
     * Called from the worker thread. onLaunchError receives a string resource id.
     */
    public static interface StreamLaunchListener {
        void onLaunchSuccess();

        void onLaunchError(int errorMsg);
    }

    /**
     * Steps the zoom from any scale: below 2.5 goes to 2.5, below 5 goes to 5, and 5 goes back to
     * 1. A pinched 1.8 becomes 2.5 and 3.2 becomes 5.
     */
    private void doubleClickZoom(float pivotPointX, float pivotPointY) {
        if (scale < 2.5f) {
            scale = 2.5f;
        } else if (scale < 5f) {
            scale = 5f;
        } else if (scale >= 5f) {
            scale = 1f;
        }
        applyScale(pivotPointX, pivotPointY, scale);
    }

    public PreviewViewAdaptive(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initViews must run before setupScaleElements, which uses scaleText.
        initViews(context);
        setupScaleElements();
    }

    /**
     * Returns true to receive the rest of the gesture, whether or not a preview exists; returns
     * false when zoom is disabled so the gesture is not tracked.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (previewView == null) {
            return true;
        }

        if (!enable) {
            return false;
        }
        // Masking the action gives the plain action type for multi-touch events.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pointA.set(event.getX(), event.getY());
                // Each new gesture starts as a drag from this point.
                mode = DRAG;
                // notify the UI
                notifyZoomListener(true);
                break;

            case MotionEvent.ACTION_UP:
                // Commits scale and translation as the base for the next gesture.
                oldScale = scale;
                oldDrag.x = drag.x;
                oldDrag.y = drag.y;
                mode = NONE;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Commits the scale but not the drag. mode becomes NONE, so the remaining finger
                // does not pan until a new ACTION_DOWN.
                oldScale = scale;
                mode = NONE;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                mode = NONE;

                // Only a second finger with exactly two pointers down starts a pinch; a third
                // finger is ignored.
                if ((event.getActionIndex() > 1) || (event.getPointerCount() != 2))
                    break;

                pointA.set(event.getX(0), event.getY(0));
                pointB.set(event.getX(1), event.getY(1));

                oldScale = scale;
                // Starts from the pivot of the last applied scale and, when zoomed, maps the new
                // finger midpoint back to unscaled coordinates, as the double tap does but with
                // the live drag.
                lastMidPoint.set(scalePivot.x, scalePivot.y);
                midPoint.x = (pointA.x + pointB.x) / 2;
                midPoint.y = (pointA.y + pointB.y) / 2;

                float pivotX = midPoint.x;
                float pivotY = midPoint.y;

                if (oldScale > 1) {
                    pivotX = lastMidPoint.x + (midPoint.x - lastMidPoint.x) / oldScale - drag.x / oldScale;
                    pivotY = lastMidPoint.y + (midPoint.y - lastMidPoint.y) / oldScale - drag.y / oldScale;
                }
                lastMidPoint.set(pivotX, pivotY);

                oldDistance = pointDistance(pointA, pointB);

                // Fingers must be more than 100 px apart to zoom; closer fingers leave mode NONE,
                // so their moves are ignored.
                if (oldDistance > 100f) {
                    mode = ZOOM;
                    notifyZoomListener(false);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if ((mode == ZOOM) && (event.getPointerCount() == 2)) {

                    float newDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    if (newDistance > 100f) {
                        // Scale follows the spacing ratio times the starting scale. For example,
                        // spacing 200 to 300 from scale 2 gives 3. Results are clamped to [1,
                        // MAX_SCALE_FACTOR], so 0.8 becomes 1 and 6 becomes 5.
                        scale = (newDistance / oldDistance) * oldScale;

                        if (!(scale >= 1.0f && scale <= MAX_SCALE_FACTOR)) {
                            if (scale > MAX_SCALE_FACTOR) {
                                scale = MAX_SCALE_FACTOR;
                            } else {
                                scale = 1f;
                            }
                        }
                        // The whole pinch scales about the pivot fixed on pointer down.
                        applyScale(lastMidPoint.x, lastMidPoint.y, scale);
                    }

                } else if (mode == DRAG) {
                    if (scale > 1) {
                        notifyZoomListener(false);
                    }

                    // The translation is the finger's offset from its down point plus the
                    // translation committed by the last gesture; clampDrag then keeps the preview
                    // covering the container.
                    drag.x = event.getX() - pointA.x + oldDrag.x;
                    drag.y = event.getY() - pointA.y + oldDrag.y;
                    setTranslation(drag.x, drag.y);
                    clampDrag();

                }
                break;
        }
        return true; /*processed*/
    }

    private float pointDistance(PointF pA, PointF pB) {
        return distance(pA.x, pA.y, pB.x, pB.y);
    }

    private void notifyZoomListener(boolean zoom) {
        if (null != zoomListener) {
            zoomListener.onZoomChanged(zoom);
        }
    }


    private void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * The Timer runs its task on its own thread, so the Handler, created on the calling UI thread,
     * posts the hide back there after 3000 ms. Any earlier pending hide is cancelled first.
     */
    private void scheduleScaleTextHide() {
        cancelHideTimer();
        hideTimer = new Timer();
        final Handler hideHandler = new Handler();
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                hideHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        scaleText.setVisibility(GONE);
                    }
                });
            }
        };
        hideTimer.schedule(task, 3000);
    }

    private void updateScaleText(float scale) {
        // Shows one decimal, for example 2.5 becomes "2.5X".
        scaleText.setText(String.format("%.1fX", scale));
        // Above 1x the label stays visible; at 1x it hides after the delay.
        if (scale > 1) {
            cancelHideTimer();
            scaleText.setVisibility(VISIBLE);
        } else {
            scheduleScaleTextHide();
        }
    }

    /**
     * At scale 1, translation and committed drag reset to zero. When already zoomed (the field
     * oldScale > 1), translation becomes midPoint minus pivot; for example, midPoint (300,200) and
     * pivot (260,200) give (40,0). Then the pivot and scale are applied, the pivot is recorded for
     * the next pinch, and the translation is clamped.
     */
    private void applyScale(float pivotX, float pivotY, float scale) {
        if (scale == 1) {
            drag.x = 0;
            drag.y = 0;
            setTranslation(drag.x, drag.y);
            oldDrag.x = drag.x;
            oldDrag.y = drag.y;
        } else if (oldScale > 1) {
            drag.x = midPoint.x - pivotX;
            drag.y = midPoint.y - pivotY;
            setTranslation(drag.x, drag.y);
            oldDrag.x = drag.x;
            oldDrag.y = drag.y;
        }
        previewView.setPivotX(pivotX);
        previewView.setPivotY(pivotY);
        previewView.setScaleX(scale);
        previewView.setScaleY(scale);
        scalePivot.set(pivotX, pivotY);
        clampDragFromScale(pivotX, pivotY, scale);
        updateScaleText(scale);
    }

    private void resetScaleState() {
        // Returns to 1x about the origin, which also clears the translation and schedules the
        // label to hide.
        scale = 1f;
        lastMidPoint.set(0, 0);
        applyScale(0, 0, scale);
    }
}
