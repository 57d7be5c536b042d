/*
 * A layout view that plays a PreviewStream into a render view (a SurfaceView or TextureView,
 * created on the first startStream), sizes that view to the frame's aspect ratio inside the
 * parent, and lets the user zoom and pan it. startStream adds the render view; if its surface is
 * not ready yet it sets needStart, and the surface callbacks later call startStreamAndDecode. That
 * method wires the render view, frame callback and loading observer into the stream and starts or
 * resumes it on a background thread. Losing the surface pauses the stream, and getting it back
 * resumes it. Touch handling keeps shared scale, pivot and drag state, which applyScale and the
 * clamp methods turn into scale, pivot and translation on the render view, while a label shows the
 * zoom factor.
 */
package com.pelnotix.libmediacomponent.components.media;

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

import com.pelnotix.libmediacomponent.R;

import java.util.Timer;
import java.util.TimerTask;

import callback.FrameCallback;
import callback.StreamFrameCallback;

import stream.PreviewStream;
import stream.StreamInfo;

import frame.FrameData;
import frame.StreamHolder;

import observer.LoadingObserver;
import frame.FrameFormat;
import log.Logger;

/**
 * Implements both surface listener interfaces because createRenderView registers this object on
 * whichever render view type surfaceType selects.
 */
public class MPreviewView extends RelativeLayout implements TextureView.SurfaceTextureListener, SurfaceHolder.Callback {
    private static String TAG = MPreviewView.class.getSimpleName();

    /**
     * Surface passed to the stream on resume. For a TextureView it wraps the SurfaceTexture and is
     * released when replaced; for a SurfaceView it is the holder's own surface.
     */
    private Surface surface;
    /**
     * True between a surface-created callback and the matching destroyed callback, and reset by
     * createRenderView; updateTextureViewArea and startStream both check it.
     */
    private boolean hasSurface = false;
    /**
     * Records a startStream call made before the surface existed, so the surface-created callbacks
     * can start the stream once it does.
     */
    private boolean needStart = false;

    private ProgressBar loadingBar;

    private ImageView cameraImage;
    private RelativeLayout textureContainer;
    private View containerParent;
    private TextView scaleText;
    private Timer hideTimer;

    private View renderView;

    private FrameCallback frameListener = null;
    /**
     * Cached from the stream info or the frame-size callback; zero means unknown and makes
     * updateTextureViewArea stop early.
     */
    private int frameWidth = 0;// 帧宽
    private int frameHeight = 0;// 帧高
    /**
     * Parent size used for the last layout. createRenderView resets it to zero so the next
     * updateTextureViewArea always lays out again.
     */
    private int parentWidth = 0;
    private int parentHeight = 0;
    /**
     * Lets pauseStream return early instead of pausing twice; cleared on resume only when the
     * resume succeeds.
     */
    private boolean streamPaused = false;

    // 画面变化监听
    private StreamSizeChangeListener sizeChangeListener;

    private RelativeLayout connectLoadingLayout;
    private ProgressBar connectLoadingBar;
    private TextView connectLoadingText;

    public MPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // inflateViews must run first, because setupScaleClick uses scaleText, which it looks up.
        inflateViews(context);
        setupScaleClick();
    }

    private void inflateViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.media_render_view_layout, this);

        loadingBar = root.findViewById(R.id.media_camera_preview_loading);
        cameraImage = root.findViewById(R.id.media_camera_pv_image);
        textureContainer = root.findViewById(R.id.media_txv_container);
        // The layout-change listener below is attached to this parent, so any resize of the
        // container's parent triggers a relayout of the render view.
        containerParent = (View) textureContainer.getParent();
        connectLoadingLayout = root.findViewById(R.id.media_connect_loading_layout);
        connectLoadingBar = root.findViewById(R.id.media_connect_loading_bar);
        connectLoadingText = root.findViewById(R.id.media_connect_loading_txt);

        scaleText = root.findViewById(R.id.media_scale_txt);

        // 监听父布局变化
        containerParent.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // 如果宽高没有变化，则不处理，直接返回
                if ((right - left) == (oldRight - oldLeft) && (bottom - top) == (oldBottom - oldTop)) {
                    return;
                }
                // Posted rather than called directly, so updateTextureViewArea runs after the
                // current layout pass has finished.
                textureContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTextureViewArea();
                    }
                });
            }
        });
    }

    public void setBackgroundImage(int src) {
        cameraImage.setImageResource(src);
    }

    /**
     * A null array leaves the image unchanged. If the bytes do not decode, BitmapFactory returns
     * null, and setImageBitmap(null) clears the image.
     */
    public void setBackgroundImage(byte[] jpegData) {
        if (jpegData != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
            cameraImage.setImageBitmap(bitmap);
        }

    }

    public void setContainerBackground(int src) {
        // src must be positive, so a zero resource id leaves the current background in place.
        if (textureContainer != null && src > 0) {
            textureContainer.setBackgroundResource(src);
        }
    }

    public void setCameraImageVisibility(int visible) {
        if (cameraImage != null) {
            cameraImage.setVisibility(visible);
        }
    }

    public void setLoadingStateListener(LoadingStateListener listener) {

        this.loadingStateListener = listener;

    }

    /**
     * True only when both sides are nonzero and the width is at least twice the height. For
     * example, 1920x960 gives true, and 1920x1080 gives false because 2 x 1080 = 2160 > 1920.
     */
    public boolean isPanorama(long width, long height) {
        boolean ret = false;
        if (width != 0 && height != 0 && width >= (height * 2)) {
            ret = true;
        }
        return ret;
    }

    /**
     * Reads the frame size from the stream info, preferring FrameFormat and falling back to the
     * StreamHolder format, and keeps the last cached size if neither exists. It stops if there is
     * no surface or render view, if the frame size is unknown, if this view's parent is not yet
     * measured, or if the parent size matches the last layout. Otherwise it remembers the parent
     * size and fits the render view to it.
     */
    public void updateTextureViewArea() {
        if (!hasSurface || renderView == null) {
            Logger.warn(TAG, "surfaceView == null!");
            return;
        }
        // stream is dereferenced without a check, so setStream must be called before a surface
        // becomes available.
        StreamInfo streamInfo = stream.getStreamInfo();
        if (streamInfo != null && streamInfo.getFrameFormat() != null) {
            FrameFormat ff = streamInfo.getFrameFormat();
            frameHeight = ff.getHeight();
            frameWidth = ff.getWidth();
        } else if (streamInfo != null && streamInfo.getStreamHolder() != null) {
            StreamHolder streamHolder = streamInfo.getStreamHolder();
            frameHeight = streamHolder.getFormat().getHeight();
            frameWidth = streamHolder.getFormat().getFrameWidth();
        }
        if (frameHeight == 0 || frameWidth == 0) {
            Logger.warn(TAG, "frameHeigth == 0 || frameWidth == 0");
            return;
        }

        View parent = (View) getParent();
        int mWidth = parent.getWidth();
        int mHeigth = parent.getHeight();
        Logger.debug(TAG, "setTextViewArea mWidth:" + mWidth + " mHeigth:" + mHeigth);
        Logger.debug(TAG, "setTextViewArea frameWidth:" + frameWidth + " frameHeigth:" + frameHeight);
        if (mWidth == 0 || mHeigth == 0) {
            Logger.warn(TAG, "mWidth == 0 || mHeigth == 0");
            return;
        }
        // A nonzero cached size equal to the current one means the render view already fits this
        // parent.
        if (parentWidth != 0 && parentWidth == mWidth && parentHeight != 0 && parentHeight == mHeigth) {
            Logger.warn(TAG, "width not changed!");
            return;
        }

        parentWidth = mWidth;
        parentHeight = mHeigth;

        setTextureLayoutParams(mWidth, mHeigth, frameWidth, frameHeight);

        Logger.debug(TAG, "end setTextViewArea ");
    }

    /**
     * Fits the frame inside the parent while keeping its aspect ratio, and centres it. With a
     * 1080x1920 parent and a 1920x1080 frame, tmpHeight = 1080*1080/1920 = 607, which fits, so the
     * result is 1080x607. With a 2000x600 parent, tmpHeight = 1125 > 600, so width = 600*1920/1080
     * = 1066 and the result is 1066x600. Integer division truncates.
     */
    private void setTextureLayoutParams(int parentWidth, int parentHeigth, int frameWidth, int frameHeigth) {
        // With SDK rendering, a panoramic frame gets a centred wrap-content size instead of a
        // computed one.
        if (sdkRender && isPanorama(frameWidth, frameHeigth)) {
            Logger.info(TAG, "setTextureViewLayoutParams isPanorama");
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            renderView.setLayoutParams(layoutParams);
            return;
        }
        int targetWidth = parentWidth;
        int targetHeight = parentHeigth;
        if (frameHeigth > 0 && frameWidth > 0) {
            int tmpHeight = parentWidth * frameHeigth / frameWidth;
            if (tmpHeight <= parentHeigth) {
                targetHeight = tmpHeight;
            } else {
                targetWidth = parentHeigth * frameWidth / frameHeigth;
            }
        } else {
            Logger.warn(TAG, "setTextViewArea frameWidth or frameHeight <= 0!!!");
            // Falls back to a 16:9 height taken from the width, for example 1080 * 9 / 16 = 607.
            // This is reachable from the frame-size callback while no positive size has been seen
            // yet.
            targetHeight = parentWidth * 9 / 16;
        }
        Logger.info(TAG, "setTextureViewLayoutParams width=" + targetWidth + " height=" + targetHeight);
        // The MATCH_PARENT values are placeholders; the exact width and height set just below
        // replace them.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutParams.height = targetHeight;
        layoutParams.width = targetWidth;
        renderView.setLayoutParams(layoutParams);
    }

    private PreviewStream stream = null;

    /**
     * Passed to stream.setRenderView, and it also enables the wrap-content layout for panoramic
     * frames.
     */
    private boolean sdkRender = false;

    public void setStream(PreviewStream stream) {
        this.stream = stream;
    }

    // 拉流开始播放
    public void startStream() {
        // The render view is created only once and then reused. Index 0 puts it first among the
        // container's children, so it is drawn beneath them.
        if (renderView == null) {
            renderView = createRenderView();
            textureContainer.addView(renderView, 0);
        }
        Logger.debug(TAG, "startStream ------- hasSurface= " + hasSurface);
        Logger.debug(TAG, "startStream ------- needStart= " + needStart);
        // Without a surface the start is deferred; onSurfaceTextureAvailable or surfaceCreated
        // sees needStart and calls startStreamAndDecode.
        if (!hasSurface) {
            needStart = true;
            Logger.debug(TAG, "startStream ------- needStart= true ");
        } else {
            startStreamAndDecode();
        }
    }

    /**
     * Clears needStart, installs a frame-size callback that relays out the render view, and then
     * configures and starts the stream on a new thread. From API 23 (M) it uses isStreamStarted
     * and setPaused; below that it uses the legacy calls, where a return value of 0 is treated as
     * success.
     */
    private void startStreamAndDecode() {
        Logger.info(TAG, "startStreamingAndDecode");
        needStart = false;
        if (stream != null) {
            stream.setFrameSizeCallback(new StreamFrameCallback() {
                @Override
                public void onFrameSizeChanged(FrameData frameData) {
                    int iWidth = frameData.getWidth();
                    int itmpHeight = frameData.getHeight();
                    // Sizes that are not positive are ignored, but the relayout below still runs
                    // with the last known size.
                    if (iWidth > 0 && itmpHeight > 0) {
                        frameHeight = itmpHeight;
                        frameWidth = iWidth;
                    }
                    // Posted so the layout params are set on the UI thread, whichever thread
                    // delivers the callback.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            View parent = (View) getParent();
                            int width = parent.getWidth();
                            int height = parent.getHeight();
                            setTextureLayoutParams(width, height, frameWidth, frameHeight);
                        }
                    });
                }
            });
        }
        // Listener callbacks made from this runnable run on this new thread, not on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (renderView == null) {
                        return;
                    }
                    Logger.info(TAG, "do  setFrameLoadingListener:");
                    // The observer is attached before startStreaming, so loading changes during
                    // startup reach the loading bar.
                    attachLoadingObserver();
                    stream.setRenderView(renderView, sdkRender);
                    if (frameListener != null) {
                        stream.setFrameCallback(frameListener);
                    }
                    // A stream that is already running is not restarted; it only gets the current
                    // surface again and is unpaused.
                    if (!stream.isStreamStarted()) {
                        if (stream.startStreaming()) {
                            if (loadingStateListener != null) {
                                loadingStateListener.onLoadingSucceeded();
                            }
                            if (sizeChangeListener != null) {
                                sizeChangeListener.onStreamReady();
                            }
                        } else {
                            if (loadingStateListener != null) {
                                // The error is passed as a string resource id for the listener to
                                // resolve.
                                loadingStateListener.onLoadingError(R.string.media_text_stream_launch_failed);
                            }
                            if (sizeChangeListener != null) {
                                sizeChangeListener.onStreamFailed();
                            }
                        }
                    } else {
                        stream.setSurface(surface);
                        stream.setPaused(false);
                        streamPaused = false;
                        if (sizeChangeListener != null) {
                            sizeChangeListener.onStreamReady();
                        }
                    }
                    Logger.info(TAG, "call preview.startStreaming, getStream");

                } else {
                    if (renderView == null) {
                        return;
                    }
                    Logger.info(TAG, "do  setFrameLoadingListener:");
                    attachLoadingObserver();
                    stream.setRenderView(renderView, sdkRender);
                    if (frameListener != null) {
                        stream.setFrameCallback(frameListener);
                    }
                    if (!stream.isLegacyStreamStarted()) {
                        if (stream.startStreaming()) {
                            if (loadingStateListener != null) {
                                loadingStateListener.onLoadingSucceeded();
                            }
                            if (sizeChangeListener != null) {
                                sizeChangeListener.onStreamReady();
                            }
                        } else {
                            if (loadingStateListener != null) {
                                loadingStateListener.onLoadingError(R.string.media_text_stream_launch_failed);
                            }
                            if (sizeChangeListener != null) {
                                sizeChangeListener.onStreamFailed();
                            }
                        }
                    } else {
                        // Only a return value of 0 clears streamPaused; otherwise the flag keeps
                        // its paused state.
                        if (stream.setLegacyPaused(false) == 0) {
                            streamPaused = false;
                        }
                    }
                    Logger.info(TAG, "call preview.startStreaming, getStream");
                }
            }
        }).start();
    }

    /**
     * Stops the stream, cancels any deferred start, and hides the loading bar on the UI thread.
     * getHandler returns null while the view is detached, so in that case the hide is skipped.
     */
    public void stopPreview() {
        Logger.info(TAG, "stopPreview");
        if (stream != null) {
            stream.stopStreaming();
        }

        needStart = false;
        Handler handler = getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setLoadingBarVisibility(View.GONE);
                }
            });
        }
    }

    public void pauseStream() {
        // Already paused: returning here avoids a second pause call on the stream.
        if (streamPaused) {
            return;
        }
        // Pausing applies only to a stream that is currently streaming; otherwise nothing changes.
        if (stream != null && stream.isStreaming()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                stream.setPaused(true);
                streamPaused = true;
            } else {
                if (stream.setLegacyPaused(true) == 0) {
                    streamPaused = true;
                }
            }
        }
    }

    /**
     * There is no streamPaused check here. On API 23+ the current surface is set again each time,
     * because the surface may have been recreated while paused.
     */
    public void resumeStream() {
        if (stream != null && stream.isStreaming()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                stream.setSurface(surface);
                stream.setPaused(false);
                streamPaused = false;
            } else {
                if (stream.setLegacyPaused(false) == 0) {
                    streamPaused = false;
                }
            }
        }
    }

    /**
     * Installs an observer on the stream that turns a loading value of true into a visible loading
     * bar, and false into hiding the connect layout, the placeholder image and the loading bar.
     */
    public void attachLoadingObserver() {
        if (stream != null) {
            final LoadingObserver loadingObserver = new LoadingObserver() {

                @Override
                public void onChanged(Object loading) {
                    // The observer may be called off the UI thread, so UI changes are posted. They
                    // are dropped while the view is detached. loading is cast to Boolean and unboxed.
                    Handler handler = getHandler();
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Boolean isLoading = (Boolean) loading;
                                if (isLoading) {
                                    setLoadingBarVisibility(View.VISIBLE);
                                } else {
                                    hideConnectLoading();
                                    setCameraImageVisibility(View.GONE);
                                    setLoadingBarVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            };

            Logger.info(TAG, "setFrameLoadingListener:" + "loadingObserver = " + loadingObserver);
            stream.setLoadingObserver(loadingObserver);
        }

    }

    public void setLoadingBarVisibility(int visibility) {
        if (loadingBar != null) {
            loadingBar.setVisibility(visibility);

        }

    }

    public void setFrameListener(FrameCallback frameListener) {
        this.frameListener = frameListener;
    }

    // 是否使用sdk渲染
    public void setSdkRender(boolean useSdkRender) {
        this.sdkRender = useSdkRender;
    }

    /**
     * Returns null without a render view. For a TextureView each call wraps its SurfaceTexture in
     * a new Surface; for a SurfaceView it returns the holder's surface.
     */
    public Surface getSurface() {
        if (renderView == null)
            return null;
        if (renderView instanceof TextureView) {
            SurfaceTexture sftx = ((TextureView) renderView).getSurfaceTexture();
            return new Surface(sftx);
        } else if (renderView instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) renderView).getHolder();
            return holder.getSurface();
        }


        return null;
    }

    /**
     * The type must be set before the first startStream, because the render view is created only
     * while renderView is null.
     */
    private final int SURFACE_TYPE_TEXTURE = 2;

    private final int SURFACE_TYPE_SURFACE = 1;

    private int surfaceType = SURFACE_TYPE_SURFACE; // 默认使用 Surface

    public void setSurfaceType(int type) {
        surfaceType = type;
    }

    /**
     * Builds a full-size, centred render view of the chosen type and registers this object as its
     * surface listener. It resets hasSurface and the cached parent size so the new surface
     * triggers a fresh layout. Any type value other than the two constants gives null.
     */
    private View createRenderView() {
        Logger.info(TAG, "createTextureView surfaceType:" + surfaceType);
        View view = null;
        hasSurface = false;
        parentWidth = 0;
        parentHeight = 0;
        if (surfaceType == SURFACE_TYPE_TEXTURE) {
            TextureView textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(this);
            view = textureView;
        } else if (surfaceType == SURFACE_TYPE_SURFACE) {
            SurfaceView surfaceView = new SurfaceView(getContext());
            surfaceView.getHolder().addCallback(this);
            view = surfaceView;
        }
        if (view == null) {
            return null;
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        view.setLayoutParams(layoutParams);
        // A fixed id, so the render view can be found by id in the container.
        view.setId(R.id.preview_render_view);
        return view;
    }

    /*
     * render view 操作 start
     * */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Logger.info(TAG, " onSurfaceTextureAvailable hasSurface=" + hasSurface + " needStart=" + needStart);

        // Only the first availability creates a surface; the previous wrapper, if any, is released
        // before being replaced.
        if (!hasSurface) {
            hasSurface = true;
            if (surface != null) {
                surface.release();
            }
            surface = new Surface(surfaceTexture);
        }
        // Runs after hasSurface is set, because updateTextureViewArea returns early without a
        // surface.
        updateTextureViewArea();
        // 获取到了Surface
        if (needStart) {
            startStreamAndDecode();
        }
        // Runs straight after the asynchronous start is launched; if the stream is already
        // streaming, this hands it the new surface and unpauses it.
        resumeStream();
        // While the stream is not streaming, the placeholder image stays visible over the empty
        // render view.
        if (!stream.isStreaming()) {
            setCameraImageVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Logger.info(TAG, " onSurfaceTextureSizeChanged width:" + width + " height:" + height);
        if (stream != null) {
            // The display area follows the new texture size, and zoom is reset because the pivot
            // and translation were computed for the old size.
            stream.setDisplayArea(0, 0, width, height);
        }

        resetZoom();

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Logger.info(TAG, " onSurfaceTextureDestroyed");
        hasSurface = false;
        pauseStream();
        // Returning true lets the TextureView release the SurfaceTexture itself after this
        // callback.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // DO NOTHING
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Logger.info(TAG, " surfaceCreated hasSurface=" + hasSurface + " needStart=" + needStart);

        if (!hasSurface) {
            hasSurface = true;
            // The holder owns this surface, so it is not released here, unlike the TextureView
            // path.
            surface = surfaceHolder.getSurface();
        }
        updateTextureViewArea();
        // 获取到了Surface
        if (needStart) {
            startStreamAndDecode();
        }
        resumeStream();
        if (!stream.isStreaming()) {
            setCameraImageVisibility(View.VISIBLE);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Logger.info(TAG, " surfaceChanged width:" + width + " height:" + height);
        // Keeps the stream's display area equal to the new surface size.
        if (stream != null) {
            stream.setDisplayArea(0, 0, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Logger.info(TAG, " surfaceDestroyed");
        // Marks the surface gone so later layout updates stop early, then pauses the stream.
        hasSurface = false;
        pauseStream();
    }

    /*
     * render view 操作 end
     * */

    /*
     * gesture solution
     * */

    private float[] pivotPoint = {0, 0};
    /**
     * Gesture state shared by the touch and tap handlers. pivotPoint holds the last touch point in
     * screen terms; midPoint is the pivot in unscaled view coordinates; drag and oldDrag are the
     * current and committed translation; mode is 0 idle, 1 single-finger pan, 2 pinch; oldScale is
     * the scale at gesture start; lastPivot is the pivot applied last.
     */
    private PointF drag = new PointF();
    private PointF oldDrag = new PointF();
    private PointF pointA = new PointF();
    private PointF pointB = new PointF();
    private PointF midPoint = new PointF();
    private boolean isZoomEnabled = false;
    private int mode = 0;
    private float oldMoveDist = 0;
    private float oldScale = 1;
    private float scale = 1;
    private float[] lastPivot = {0, 0};
    private GestureDetector gestureDetector = null;

    /**
     * Tapping the scale label steps the zoom the same way a double tap does, pivoting on the view
     * centre at 1x and on the current midPoint otherwise.
     */
    private void setupScaleClick() {
        scaleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renderView == null) {
                    return;
                }

                // At 1x the pivot is the view centre, for example (540, 303) for a 1080x607 view,
                // using integer division.
                if (scale == 1) {
                    midPoint.set(renderView.getWidth() / 2, renderView.getHeight() / 2);
                }

                float pivotPointX = midPoint.x;
                float pivotPointY = midPoint.y;

                doubleTapZoom(pivotPointX, pivotPointY);
            }
        });

        setupGestures();
    }

    /**
     * The detector handles double taps and confirmed single taps. The touch listener feeds it
     * every event and returns false, so onTouchEvent still receives the same events.
     */
    private void setupGestures() {
        // gesture detector
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                if (renderView == null) {
                    return true;
                }

                if (!isZoomEnabled) {
                    return false;
                }

                // Only the down event of a double tap zooms; move and up events only record the scale
                // reached.
                if (e.getAction() != MotionEvent.ACTION_DOWN) {
                    oldScale = scale;
                    return true;
                }

                float pivotPointX = e.getX();
                float pivotPointY = e.getY();

                // keep close to previous translate[MUST OPERATOR SEQUENCE!!!]
                pivotPoint[0] = pivotPointX;
                pivotPoint[1] = pivotPointY;
                oldScale = scale;

                // Maps the tap back to unscaled view coordinates when already zoomed. With
                // midPoint (540, 300), oldScale 2.5, a tap at (640, 300) and no drag, x = 540 +
                // 100 / 2.5 = 580.
                if (oldScale > 1) {
                    pivotPointX = midPoint.x + (pivotPointX - midPoint.x) / oldScale - oldDrag.x / oldScale;
                    pivotPointY = midPoint.y + (pivotPointY - midPoint.y) / oldScale - oldDrag.y / oldScale;
                }

                midPoint.set(pivotPointX, pivotPointY);

                doubleTapZoom(pivotPointX, pivotPointY);

                return super.onDoubleTapEvent(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap is forwarded as a normal view click.
                performClick();
                return super.onSingleTapConfirmed(e);
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    // steps through 2.5x, 5x and back to 1x
    private void doubleTapZoom(float pivotPointX, float pivotPointY) {
        // A scale reached by pinching also steps to the next level, for example 3.2 goes to 5,
        // while 5 or more returns to 1.
        if (scale < 2.5f) {
            scale = 2.5f;
        } else if (scale < 5.0f) {
            scale = 5.0f;
        } else {
            scale = 1.0f;
        }
        applyScale(pivotPointX, pivotPointY, scale);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With zoom disabled the gesture is still consumed, so the gesture detector sees its up
        // event and can confirm a single tap.
        if (renderView == null) {
            return true;
        }

        if (!isZoomEnabled) {
            return true;
        }

        // Masking strips the pointer index, so secondary-finger down and up events match their
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            //单点触摸按下动作
            case MotionEvent.ACTION_DOWN:
                pointA.set(event.getX(), event.getY());
                // One finger down starts a pan from pointA and reports touching to the click
                // listener.
                mode = 1;
                dispatchTouchState(true);
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the last finger commits the current scale and drag, so the next gesture
                // builds on them.
                oldScale = scale;
                oldDrag.x = drag.x;
                oldDrag.y = drag.y;
                mode = 0;
                break;
            //非主点按下动作
            case MotionEvent.ACTION_POINTER_DOWN:
                // pointer down ...
                mode = 0;
                // Pinch setup runs only when the second finger lands and exactly two fingers are
                // down.
                if (event.getActionIndex() > 1 || event.getPointerCount() != 2) {
                    break;
                }
                pointA.set(event.getX(0), event.getY(0));
                pointB.set(event.getX(1), event.getY(1));
                oldScale = scale;
                // The pivot restarts from the one applied last, and the finger midpoint is then
                // mapped into unscaled coordinates as in the double-tap handler, here using the
                // current drag.
                midPoint.set(lastPivot[0], lastPivot[1]);

                pivotPoint[0] = (pointA.x + pointB.x) / 2;
                pivotPoint[1] = (pointA.y + pointB.y) / 2;
                float pivotPointX = pivotPoint[0];
                float pivotPointY = pivotPoint[1];

                if (oldScale > 1) {
                    pivotPointX = midPoint.x + (pivotPointX - midPoint.x) / oldScale - drag.x / oldScale;
                    pivotPointY = midPoint.y + (pivotPointY - midPoint.y) / oldScale - drag.y / oldScale;
                }
                midPoint.set(pivotPointX, pivotPointY);

                oldMoveDist = touchDistance(pointA, pointB);
                // Fingers closer than 100 pixels do not start a pinch, which also keeps the later
                // division by oldMoveDist well away from zero.
                if (oldMoveDist > 100f) {
                    // fingers far enough apart: enter zoom mode
                    mode = 2;
                    dispatchTouchState(false);
                } else {
                    mode = 0;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mode = 0;
                oldScale = scale;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 2 && event.getPointerCount() == 2) {
                    float newDist = pointDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    if (newDist > 100) {
                        // Scale follows the ratio of finger spread. A start distance of 200, a new
                        // distance of 500 and oldScale 2 give 5. A new distance of 150 with
                        // oldScale 1 gives 0.75, which is raised to 1; anything above 5 is capped
                        // at 5.
                        float newScale = newDist / oldMoveDist * oldScale;
                        scale = newScale;

                        // clamp scale ...
                        if (newScale >= 1 && newScale <= 5) {
                            scale = newScale;
                        } else {
                            if (newScale > 5) {
                                scale = 5;
                            } else {
                                scale = 1;
                            }
                        }
                        applyScale(midPoint.x, midPoint.y, scale);
                    }
                } else if (mode == 1) {
                    // Panning while zoomed reports not-touching to the click listener, as the
                    // start of a pinch does.
                    if (scale > 1) {
                        dispatchTouchState(false);
                    }
                    // Offset = finger movement since the down event plus the committed offset from
                    // earlier gestures.
                    drag.x = event.getX() - pointA.x + oldDrag.x;
                    drag.y = event.getY() - pointA.y + oldDrag.y;
                    applyTranslation(drag.x, drag.y);

                    // Runs after the translation is applied, pulling it back within bounds on the
                    // same event.
                    clampDragOffset();
                }
                break;
        }


        return true;
    }

    /**
     * Limits translation to [-(width - midPoint.x)(scale - 1), midPoint.x(scale - 1)] on x, and
     * likewise on y, so the scaled content still covers the view's edges. With width 1000,
     * midPoint.x 500 and scale 2 the range is -500 to 500; at scale 1 both limits are 0, so any
     * offset is reset.
     */
    private void clampDragOffset() {
        // clamp OFFSET to underlying rendering view ...
        float curX = renderView.getTranslationX();
        float maxMX = midPoint.x * (scale - 1);
        float maxNMX = (renderView.getWidth() - midPoint.x) * (scale - 1);
        float curY = renderView.getTranslationY();
        float maxMY = midPoint.y * (scale - 1);
        float maxNMY = (renderView.getHeight() - midPoint.y) * (scale - 1);
        if (curX > maxMX) {
            drag.x = maxMX;
            renderView.setTranslationX(drag.x);
        } else if (-curX > maxNMX) {
            drag.x = -maxNMX;
            renderView.setTranslationX(drag.x);
        }

        if (curY > maxMY) {
            drag.y = maxMY;
            renderView.setTranslationY(drag.y);
        } else if (-curY > maxNMY) {
            drag.y = -maxNMY;
            renderView.setTranslationY(drag.y);
        }
    }

    /**
     * The same bounds as clampDragOffset, but using the pivot and scale just applied by applyScale
     * rather than the midPoint field.
     */
    private void clampTranslation(float pivotPointX, float pivotPointY, float newScale) {
        // clamp OFFSET to underlying rendering view ...
        float curX = renderView.getTranslationX();
        float maxMX = pivotPointX * (newScale - 1);
        float maxNMX = (renderView.getWidth() - pivotPointX) * (newScale - 1);
        float curY = renderView.getTranslationY();
        float maxMY = pivotPointY * (newScale - 1);
        float maxNMY = (renderView.getHeight() - pivotPointY) * (newScale - 1);
        if (curX > maxMX) {
            drag.x = maxMX;
            renderView.setTranslationX(drag.x);
        } else if (-curX > maxNMX) {
            drag.x = -maxNMX;
            renderView.setTranslationX(drag.x);
        }

        if (curY > maxMY) {
            drag.y = maxMY;
            renderView.setTranslationY(drag.y);
        } else if (-curY > maxNMY) {
            drag.y = -maxNMY;
            renderView.setTranslationY(drag.y);
        }
    }

    /**
     * At 1x it clears the drag. When already zoomed, it sets translation = pivotPoint - new pivot,
     * so the touched point stays under the finger. For example, a tap at 640 with new pivot 580
     * gives 60, and content x 580 at scale 5 then appears at 580 + 60 = 640. The parameter scale
     * shadows the field. Then it sets pivot and scale, clamps, records lastPivot and updates the
     * label.
     */
    private void applyScale(float pivotPointX, float pivotPointY, float scale) {
        if (scale == 1) {
            drag.x = 0;
            drag.y = 0;
            applyTranslation(drag.x, drag.y);
            oldDrag.x = drag.x;
            oldDrag.y = drag.y;
        } else {
            if (oldScale > 1) {
                drag.x = pivotPoint[0] - pivotPointX;
                drag.y = pivotPoint[1] - pivotPointY;
                applyTranslation(drag.x, drag.y);
                oldDrag.x = drag.x;
                oldDrag.y = drag.y;
            }
        }

        renderView.setPivotX(pivotPointX);
        renderView.setPivotY(pivotPointY);

        renderView.setScaleX(scale);
        renderView.setScaleY(scale);

        clampTranslation(pivotPointX, pivotPointY, scale);

        lastPivot[0] = pivotPointX;
        lastPivot[1] = pivotPointY;

        updateScaleText(scale);
    }

    private void applyTranslation(float x, float y) {
        renderView.setTranslationX(x);
        renderView.setTranslationY(y);
    }

    /**
     * Straight-line distance between two points, used both to start and to size a pinch.
     */
    private float pointDistance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    private float touchDistance(PointF pointA, PointF pointB) {
        return pointDistance(pointA.x, pointA.y, pointB.x, pointB.y);
    }

    private void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * Each call cancels any earlier timer. The Handler is created on the calling thread's looper,
     * so the TimerTask, which runs on the timer's own thread, posts the hide back to that thread.
     */
    private void scheduleHideScaleText() {
        cancelHideTimer();
        hideTimer = new Timer();

        final Handler handler = new Handler();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        scaleText.setVisibility(View.GONE);
                    }
                });
            }
        }, 3000);
    }

    // shows the zoom factor; hides it after 3 seconds once back at 1x
    private void updateScaleText(float newScale) {
        // One decimal place, for example 2.5 gives "2.5X".
        scaleText.setText(String.format("%.1fX", newScale));

        if (newScale > 1) {
            cancelHideTimer();
            scaleText.setVisibility(View.VISIBLE);
        } else {
            scheduleHideScaleText();
        }
    }

    /**
     * Returns to 1x with pivot (0, 0), which clears the drag and schedules the label to hide.
     */
    private void resetZoom() {
        scale = 1;
        midPoint.set(0, 0);
        applyScale(0, 0, scale);
    }

    private PreviewClickListener clickListener = null;

    // 绑定监听
    public void setClickListener(PreviewClickListener listener) {
        clickListener = listener;
    }

    /**
     * Reports true when a single finger goes down, and false when a pinch starts or a zoomed view
     * is panned.
     */
    private void dispatchTouchState(boolean isTouching) {
        if (clickListener != null) {
            clickListener.onTouchStateChanged(isTouching);
        }
    }
    /*
     * gesture solution end
     * */
    /*
     * logic
     * */
    public void setEnableZoom(boolean enable) {
        this.isZoomEnabled = enable;
    }

    public void setOnStreamSizeChangeListener(StreamSizeChangeListener listener) {
        this.sizeChangeListener = listener;
    }

    /**
     * Also called by the loading observer when loading finishes.
     */
    public void hideConnectLoading() {
        connectLoadingLayout.setVisibility(View.GONE);
    }

    /*
     * callback
     * */
    // 流加载状态回调
    public interface LoadingStateListener {
        /**
         * Both callbacks are made from the background thread started by startStreamAndDecode, not
         * from the UI thread.
         */
        void onLoadingSucceeded();

        void onLoadingError(final int errorMsgId);
    }

    private LoadingStateListener loadingStateListener;

    /**
     * Receives only touch-state changes from the zoom and pan handling.
     */
    public interface PreviewClickListener {
        void onTouchStateChanged(boolean isTouching);
    }

    /**
     * onStreamReady follows a successful start, or the reuse of an already-started stream on API
     * 23+; onStreamFailed follows a failed start. Both are called from the background start
     * thread.
     */
    public interface StreamSizeChangeListener {
        void onStreamReady();

        void onStreamFailed();
    }
}
