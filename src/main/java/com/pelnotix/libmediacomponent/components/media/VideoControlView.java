/*
 * Provides a playback control overlay for a preview video: a top bar with back, download, delete
 * and more buttons and a title, a bottom bar with play/pause, seek bar, elapsed and total time and
 * a fullscreen button, plus a large play image and a loading wheel. Taps on play/pause drive the
 * mode field through idle, play and pause, asking the render view to start the stream and the
 * PreviewStream to pause, resume and seek. Stream and frame callbacks become numbered messages for
 * MessageHandler, which applies seek bar, buffer and loading updates only while mode and
 * progressEnabled allow them. The seek bar counts hundredths of a second throughout, and a Timer
 * hides the bars three seconds after they are shown during playback. setRenderView and setStream
 * must be called before playback is started, paused, resumed or sought.
 */
package com.pelnotix.libmediacomponent.components.media;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evsalor.basecomponent.customcomponent.MProgressWheel;
import com.pelnotix.libmediacomponent.R;

import java.util.Timer;
import java.util.TimerTask;

import playmode.PlaybackMode;

import callback.FrameCallback;

import stream.PreviewStream;
import stream.VideoStreamListener;

import event.StreamEvent;

import playback.PlaybackController;
import playback.TimeFormatter;

import logging.Logger;

import toast.ToastHelper;

import animation.ViewAnimator;

/**
 * Child views are looked up by id after inflation, and any of them may be absent from a custom
 * layout, which is why nearly every setter checks its view for null before using it.
 */
public class VideoControlView extends FrameLayout {
    /**
     * Interface to reflect settings change to fullScreen/exitFullScreen
     */
    public interface FullScreenModeChangedListener {
        /**
         * @param isFullScreen true when full screen mode is entered
         */
        void onFullScreenChanged(boolean isFullScreen);
    }

    /**
     * Receives the top bar taps; each callback runs only while a listener is set, and the view
     * does nothing else when these buttons are pressed.
     */
    public interface ControlBarClickListener {
        /**
         * on click on more
         */
        void onMoreClick();

        /**
         * on click on download
         */
        void onDownloadClick();

        /**
         * on click on delete
         */
        void onDeleteClick();

        /**
         * on click on back
         */
        void onBackClick();
    }

    private static final String TAG = "VideoControlView";

    /**
     * Starts idle and becomes play only after the render view reports loading succeeded. Taps
     * switch it between play and pause, and completion or resetToIdle returns it to idle.
     * Progress, buffer and auto-hide logic all check it.
     */
    private PlaybackMode mode = PlaybackMode.MODE_VIDEO_IDLE;

    /**
     * Seek bar value in hundredths of a second, captured when a drag starts and again when it
     * ends; the value at the end is the seek target.
     */
    private int seekPosition;

    /**
     * Flipped by the fullscreen button and set without notifying anyone by setFullScreenStatus; it
     * picks the enter or exit icon.
     */
    private boolean fullScreen = false;

    /**
     * Gate for position updates: frame and position messages move the seek bar only while this is
     * true and mode is play. A drag or a reset clears it, and start, resume, stream ready, loading
     * finished and a completed seek set it again.
     */
    private boolean progressEnabled = true;
    private boolean seekEnabled = false;
    /**
     * True from startPreviewPlayback until a loading-state message with arg1 2; while it is true,
     * buffer messages write their percent onto the loading wheel.
     */
    private Boolean loading = false;

    /**
     * Last accepted playback position in seconds, -1.0 until the first one arrives.
     */
    private double playbackPosition = -1.0;

    /**
     * Seek bar maximum in hundredths of a second, computed in onStreamReady.
     */
    private int maxProgress = 0;

    /**
     * Used to load the seek bar drawable and to show the seek failure toast.
     */
    private Context context;

    /**
     * control bar views
     */
    private TextView spaceText, titleText;


    private TextView timeLapsedText, timeDurationText;


    /**
     * Render target that starts the stream and reports the loading result and frame timestamps;
     * set through setRenderView.
     */
    private MPreviewView previewView;

    /**
     * Source of duration, pause, resume and seek, and of stream events; set through setStream,
     * which also registers the listener.
     */
    private PreviewStream stream;

    /**
     * the layouts
     */
    private LinearLayout topBar, bottomBar;

    /**
     * the buttons
     */
    private ImageButton stopButton, playButton;
    /**
     * Large play image shown while idle or paused; tapping it behaves like the play button.
     */
    private ImageView playCircleImage;

    //top layout
    private ImageView backImage, downloadImage, deleteImage, moreImage;

    //seekbar
    private SeekBar seekBar;

    //fullScreen
    private ImageButton fullscreenButton;

    //progressWheel
    private MProgressWheel progressWheel;


    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the view; stream callbacks and the timer post here so view changes run on
     * that thread.
     */
    private MessageHandler handler = new MessageHandler();

    /**
     * Pending auto-hide timer, or null; a new Timer is created for each schedule and the previous
     * one is cancelled first.
     */
    private Timer timer;


    /**
     * When false, scheduleAutoHide does nothing and shown bars stay until they are hidden
     * explicitly.
     */
    private boolean autoHideBar = true;

    /**
     * When true, toggleBars returns at once; turning it on through either setter also hides the
     * bars immediately.
     */
    private boolean alwaysHideBars = false;
    /**
     * When true, toggleBars brings back only the bottom bar.
     */
    private boolean alwaysHideTopBars = false;

    /**
     * Icon put on the play button on pause and on reset; pauseIcon is put on it on resume and when
     * the stream is ready.
     */
    private int playIcon = R.drawable.media_video_btn_play;
    private int pauseIcon = R.drawable.media_video_btn_pause;

    /**
     * Fullscreen button icons; the exit icon shows while fullscreen is on. Setters replace them
     * only with resource ids above zero.
     */
    private int fullscreenExitIcon = R.drawable.media_video_btn_full_screen_exit;
    private int fullscreenEnterIcon = R.drawable.media_video_btn_full_screen;


    /**
     * Told of every fullscreen button tap, after the icon has been updated.
     */
    private FullScreenModeChangedListener fullScreenListener = null;
    private PreviewControlView.PreviewSizeCallback previewListener = null;

    private ControlBarClickListener controlBarListener = null;


    /**
     * Passes default style 0 to the three-argument constructor, so initView runs for both.
     */
    public VideoControlView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoControlView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }


    /**
     * Does nothing while stream is null. Each callback only posts a message for the handler: END
     * becomes 4099, a position becomes 4104 with the value boxed in obj, buffer progress becomes
     * 4098 with percent and seconds in arg1 and arg2, and load percent becomes 4097 with the value
     * in arg1.
     */
    private void bindStreamCallbacks() {
        if (stream != null) {
            stream.setListener(new VideoStreamListener() {

                @Override
                public void onStreamEvent(StreamEvent event) {
                    // Only END is acted on; every other event is ignored.
                    if (event == StreamEvent.END) {
                        // play completed
                        handler.obtainMessage(4099, 0, 0).sendToTarget();
                    }
                }

                @Override
                public void onPlaybackPosition(double position) {
                    handler.obtainMessage(4104, position).sendToTarget();
                }

                @Override
                public void onBufferProgress(int percent, int second) {
                    handler.obtainMessage(4098, percent, second).sendToTarget();
                }

                @Override
                public void onLoadPercent(int percent) {
                    handler.obtainMessage(4097, percent, 0).sendToTarget();
                }
            });
        }
    }


    /**
     * Keeps at most one pending hide by cancelling the previous timer first, and schedules none
     * while autoHideBar is off. After 3000 ms the task posts to the handler, because TimerTask runs
     * on the timer's own thread.
     */
    private void scheduleAutoHide() {
        cancelAutoHide();
        if (!autoHideBar) {
            return;
        }
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the task fires rather than when it is scheduled, so if
                        // playback was paused or reset in the meantime the bars stay up.
                        if (mode == PlaybackMode.MODE_VIDEO_PLAY) {
                            setTopBarVisibility(GONE);
                            setBottomBarVisibility(GONE);
                        }
                    }
                });
            }
        };

        timer.schedule(timerTask, 3000);
    }

    /**
     * A null view, as when the layout has no fullscreen button, is skipped.
     */
    private void updateFullScreenIcon(ImageView fullScreenImage, boolean isFull) {
        if (fullScreenImage == null) {
            return;
        }
        if (isFull) {
            fullScreenImage.setImageResource(fullscreenExitIcon);
        } else {
            fullScreenImage.setImageResource(fullscreenEnterIcon);
        }
    }


    /**
     * Clearing the field after cancel lets scheduleAutoHide and later calls see that no hide is
     * pending.
     */
    private void cancelAutoHide() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Reads the VideoPlayerView attributes, inflates the chosen layout into this view, looks up
     * every control by id, applies the attribute values and wires the click and seek listeners. An
     * attribute read as -1 means not set and leaves the layout's own look; visibility attributes
     * default to 0, which is View.VISIBLE.
     */
    private void initView(Context context, AttributeSet attrs) {
        this.context = context;


        // Default layout; the video_controller_layout_id attribute can substitute another one that
        // uses the same view ids.
        int xmlLayoutId = R.layout.video_control_view;

        // values read from the xml attributes
        int topBarVisibility = 0, bottomBarVisibility = 0, topBarBackground = -1,
                buttomBarBackground = -1, topBarHeight = -1, buttomBarHeight = -1,
                fullscreenEnterIcon = -1, fullscreenExitIcon = -1, backIcon = -1,
                titleColor = -1, titleId = -1,
                playBtnImgSrc = -1, circlePlayIcon = -1, pauseBtnImgSrc = -1,
                downloadIcon = -1, deleteIcon = -1, timeColor = -1,
                seekbarProgressDrawable = -1, downloadVisibility = 0,
                deleteVisibility = 0, fullScreenVisibility = 0;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VideoPlayerView);
            // recycle sits in finally so the TypedArray is released even if one of the reads
            // throws.
            try {
                xmlLayoutId = a.getResourceId(R.styleable.VideoPlayerView_video_controller_layout_id, xmlLayoutId);
                topBarVisibility = a.getInt(R.styleable.VideoPlayerView_video_topbar_visibility, 0);
                topBarBackground = a.getResourceId(R.styleable.VideoPlayerView_video_topbar_background, -1);
                bottomBarVisibility = a.getInt(R.styleable.VideoPlayerView_video_buttombar_visibility, 0);
                buttomBarBackground = a.getResourceId(R.styleable.VideoPlayerView_video_buttombar_background, -1);
                topBarHeight = a.getDimensionPixelSize(R.styleable.VideoPlayerView_video_topbar_height, -1);
                buttomBarHeight = a.getDimensionPixelSize(R.styleable.VideoPlayerView_video_buttombar_height, -1);
                fullscreenEnterIcon = a.getResourceId(R.styleable.VideoPlayerView_video_fullscreen_enter_icon, -1);
                fullscreenExitIcon = a.getResourceId(R.styleable.VideoPlayerView_video_fullscreen_exit_icon, -1);
                backIcon = a.getResourceId(R.styleable.VideoPlayerView_video_back_icon, -1);
                titleColor = a.getColor(R.styleable.VideoPlayerView_video_title_color, -1);
                titleId = a.getResourceId(R.styleable.VideoPlayerView_video_title, -1);
                playBtnImgSrc = a.getResourceId(R.styleable.VideoPlayerView_video_play_icon, -1);
                circlePlayIcon = a.getResourceId(R.styleable.VideoPlayerView_video_circe_play_icon, -1);
                pauseBtnImgSrc = a.getResourceId(R.styleable.VideoPlayerView_video_pause_icon, -1);
                downloadIcon = a.getResourceId(R.styleable.VideoPlayerView_video_download_icon, -1);
                deleteIcon = a.getResourceId(R.styleable.VideoPlayerView_video_delete_icon, -1);
                timeColor = a.getColor(R.styleable.VideoPlayerView_video_time_color, -1);
                seekbarProgressDrawable = a.getResourceId(R.styleable.VideoPlayerView_video_seekbar_drawable, -1);
                downloadVisibility = a.getInt(R.styleable.VideoPlayerView_video_download_btn_visibility, 0);
                deleteVisibility = a.getInt(R.styleable.VideoPlayerView_video_delete_btn_visibility, 0);
                fullScreenVisibility = a.getInt(R.styleable.VideoPlayerView_video_fullScreen_img_btn_visibility, 0);
            } finally {
                a.recycle();
            }
        }


        // Inflating with this as root attaches the views as children of this FrameLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(xmlLayoutId, this);


        timeLapsedText = findViewById(R.id.media_pb_time_lapsed);
        timeDurationText = findViewById(R.id.media_pb_time_duration);
        seekBar = findViewById(R.id.media_pb_seekBar);
        playButton = findViewById(R.id.media_play_imgbtn);
        stopButton = findViewById(R.id.media_stop_btn);
        backImage = findViewById(R.id.media_top_bar_back);
        downloadImage = findViewById(R.id.media_top_bar_download);
        deleteImage = findViewById(R.id.media_top_bar_delete);
        moreImage = findViewById(R.id.media_top_bar_more);
        topBar = findViewById(R.id.media_top_bar_layout);
        bottomBar = findViewById(R.id.media_play_bottom_layout);
        titleText = findViewById(R.id.media_top_bar_title);
        spaceText = findViewById(R.id.tv_space);
        fullscreenButton = findViewById(R.id.media_fullscreen_imgbtn);
        playCircleImage = findViewById(R.id.media_play_imgv);
        progressWheel = findViewById(R.id.media_pb_spinner);

        // Initial bar state goes through the animated setters, so a VISIBLE value slides the bar
        // in and any other value slides it out.
        setTopBarVisibility(topBarVisibility);

        setBottomBarVisibility(bottomBarVisibility);

        if (topBarBackground != -1) {
            setTopBarBackground(topBarBackground);
        }

        if (buttomBarBackground != -1) {
            setBottomBarBackground(buttomBarBackground);
        }

        if (topBarHeight != -1) {
            setTopBarHeight(topBarHeight);
        }

        if (buttomBarHeight != -1) {
            setButtomBarHeight(buttomBarHeight);
        }

        // Icons with ids at or below zero never reach the fields, because the fullscreen setters
        // also require srcIcon > 0.
        if (fullscreenEnterIcon != -1) {
            setFullscreenEnterIcon(fullscreenEnterIcon);
        }

        if (fullscreenExitIcon != -1) {
            setFullscreenExitIcon(fullscreenExitIcon);
        }

        if (backIcon != -1) {
            setBackIcon(backIcon);
        }

        if (titleColor != -1) {
            setTitleColor(titleColor);
        }

        // titleId names a string resource, resolved here to its text.
        if (titleId != -1) {
            setTitle(context.getString(titleId));
        }

        if (playBtnImgSrc != -1) {
            setPlayIcon(playBtnImgSrc);
        }

        if (circlePlayIcon != -1) {
            setCircePlayIcon(circlePlayIcon);
        }

        if (pauseBtnImgSrc != -1) {
            setPauseIcon(pauseBtnImgSrc);
        }

        if (downloadIcon != -1) {
            setDownloadIcon(downloadIcon);
        }

        if (deleteIcon != -1) {
            setDeleteIcon(deleteIcon);
        }

        if (timeColor != -1) {
            setTimeColor(timeColor);
        }

        if (seekbarProgressDrawable != -1) {
            setSeekbarProgressDrawable(seekbarProgressDrawable);
        }


        // Applied even without attributes, so the defaults of 0 leave these buttons visible.
        setDownloadBtnVisibility(downloadVisibility);

        setDeleteBtnVisibility(deleteVisibility);

        setFullScreenImgbtnVisibility(fullScreenVisibility);


        // Play button and play image share togglePlayback, so both follow the same mode
        // transitions.
        if (null != playButton) {
            playButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    togglePlayback();
                }
            });
        }

        if (null != playCircleImage) {
            playCircleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlayback();
                }
            });
        }


        if (null != downloadImage) {
            downloadImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (controlBarListener != null) {
                        controlBarListener.onDownloadClick();
                    }
                }
            });
        }

        if (null != deleteImage) {
            deleteImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (controlBarListener != null) {
                        controlBarListener.onDeleteClick();
                    }
                }
            });
        }

        if (null != moreImage) {
            moreImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (controlBarListener != null) {
                        controlBarListener.onMoreClick();
                    }
                }
            });
        }

        if (null != backImage) {
            backImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (controlBarListener != null) {
                        controlBarListener.onBackClick();
                    }
                }
            });
        }


        if (null != fullscreenButton) {
            fullscreenButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The flag flips first so that the icon and the listener both see the new
                    // state; with no listener set only the icon changes.
                    fullScreen = !fullScreen;
                    FullScreenModeChangedListener listener = fullScreenListener;
                    updateFullScreenIcon(fullscreenButton, fullScreen);
                    if (listener != null) {
                        listener.onFullScreenChanged(fullScreen);
                    }
                }
            });
        }


        if (null != seekBar) {
            // Every progress change rewrites the elapsed time label, whether it comes from a drag
            // or from playback updates; the drag start and stop callbacks pause the updates and
            // issue the seek.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    onSeekProgress(progress);

                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                    onSeekStart();

                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    onSeekStop();
                }
            });
        }

    }


    /**
     * Needs a stream to have been set. A non-zero result from pause leaves icon, play image and
     * mode unchanged; on success the play icon and the large play image show and mode becomes
     * pause. Any pending auto-hide stays scheduled, but its task hides nothing while paused.
     */
    private void pausePlayback() {

        Logger.d(TAG, "begin pause the playing");
        int ret = stream.pause();
        if (ret != 0) {
            Logger.d(TAG, "failed to pausePlayback");
            return;
        }
        setPlayBtnBackground(playIcon);
        setPlayCircleImageViewVisibility(VISIBLE);
        mode = PlaybackMode.MODE_VIDEO_PAUSE;
    }

    /**
     * Dispatches on mode: idle starts the stream, pause resumes and play pauses. Mode stays idle
     * while the stream is loading, so another tap in that window calls startPreviewPlayback again.
     */
    private void togglePlayback() {
        if (mode == PlaybackMode.MODE_VIDEO_IDLE) {
            startPreviewPlayback();
        } else if (mode == PlaybackMode.MODE_VIDEO_PAUSE) {
            resumePlayback();
        } else if (mode == PlaybackMode.MODE_VIDEO_PLAY) {
            pausePlayback();
        }
    }


    /**
     * On a zero result from resume it re-enables position updates, shows the pause icon, hides the
     * large play image and sets mode to play; on failure nothing changes.
     */
    private void resumePlayback() {
        Logger.d(TAG, "mode == MODE_VIDEO_PAUSE");
        int ret = stream.resume();
        if (ret != 0) {
            Logger.d(TAG, "failed to resumePlayback");
            return;
        }
        progressEnabled = true;

        setPlayBtnBackground(pauseIcon);
        setPlayCircleImageViewVisibility(GONE);
        mode = PlaybackMode.MODE_VIDEO_PLAY;
    }

    /*
   set bars visible or gone
    */
    public void setBarsVisible(boolean visible) {
        // Unlike toggleBars, this ignores alwaysHideBars, leaves the auto-hide timer alone and
        // also shows or hides the large play image.
        if (!visible) {
            setBottomBarVisibility(GONE);
            setTopBarVisibility(GONE);
            setPlayCircleImageViewVisibility(GONE);
        } else {
            setBottomBarVisibility(VISIBLE);
            setTopBarVisibility(VISIBLE);
            setPlayCircleImageViewVisibility(VISIBLE);
        }
    }

    /**
     * Showing resets the wheel text to 0% before it starts spinning; hiding stops the spin and
     * removes the wheel. The loading field is not changed here.
     */
    public void setLoading(boolean loading) {
        if (progressWheel == null) {
            return;
        }
        if (loading) {
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.setText("0%");
            progressWheel.startSpinning();
        } else {
            progressWheel.stopSpinning();
            progressWheel.setVisibility(GONE);
        }
    }


    /**
     * With true this acts as a tap toggle: if either bar is showing both are hidden and the
     * pending hide is cancelled, otherwise the bars appear and a three-second hide is scheduled.
     * With false both bars are hidden. Nothing happens while alwaysHideBars is set.
     */
    public void toggleBars(boolean userInterfaceVisible) {
        if (alwaysHideBars) {
            return;
        }
        if (userInterfaceVisible) {
            if (getTopBarVisibility() == VISIBLE || getBottomBarVisibility() == VISIBLE) {
                setTopBarVisibility(GONE);
                setBottomBarVisibility(GONE);
                cancelAutoHide();
            } else {
                // The top bar stays hidden under alwaysHideTopBars, but the bottom bar still
                // appears.
                if (!alwaysHideTopBars) {
                    setTopBarVisibility(VISIBLE);
                }
                setBottomBarVisibility(VISIBLE);
                scheduleAutoHide();
            }
        } else {
            setTopBarVisibility(GONE);
            setBottomBarVisibility(GONE);
            cancelAutoHide();
        }
    }

    /**
     * Does nothing without a render view. Mode is not changed here; it becomes play only when the
     * render view reports success, and that step runs through playButton.post so it executes on
     * the UI thread before onStreamReady reads the stream.
     */
    public void startPreviewPlayback() {
        if (previewView != null) {
            // The listener is registered before startStream so that an early result is not missed.
            previewView.setLoadingStateListener(new MPreviewView.LoadingStateListener() {
                @Override
                public void onLoadingError(final int errorMsgId) {
                    playButton.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onLoadingSucceeded() {
                    playButton.post(new Runnable() {
                        @Override
                        public void run() {
                            mode = PlaybackMode.MODE_VIDEO_PLAY;
                            onStreamReady();
                        }
                    });
                }
            });
            previewView.startStream();
            // Auto-hide is scheduled at once, but its task hides the bars only if mode has become
            // play by the time it fires.
            scheduleAutoHide();
            loading = true;
            progressEnabled = true;
        }

    }


    /**
     * From any other mode it stops the preview, disables progress and seek updates, returns to
     * idle and restores the idle UI with both bars shown. When already idle it only zeroes the
     * seek bar's progress and secondary progress.
     */
    public void resetToIdle() {
        if (mode != PlaybackMode.MODE_VIDEO_IDLE) {
            if (previewView != null) {
                previewView.stopPreview();
            }
            progressEnabled = false;
            seekEnabled = false;
            mode = PlaybackMode.MODE_VIDEO_IDLE;
            resetPlaybackUi();
        } else {
            setSeekBarProgress(0);
            setSeekBarSecondProgress(0);
            Logger.i(TAG, "setProgress = 0");
        }
    }

    /**
     * Stops playback positions from moving the thumb while the user drags; onSeekStop turns
     * updates back on.
     */
    public void onSeekStart() {
        progressEnabled = false;
        seekPosition = getSeekBarProgress();
    }


    /**
     * A missing bar reports GONE, so toggleBars treats it as hidden.
     */
    public int getBottomBarVisibility() {
        if (bottomBar == null) {
            return GONE;
        }
        return bottomBar.getVisibility();
    }


    public int getSeekBarProgress() {
        if (seekBar == null) {
            return 0;
        }
        return seekBar.getProgress();
    }


    public int getTopBarVisibility() {
        if (topBar == null) {
            return GONE;
        }
        return topBar.getVisibility();
    }


    /**
     * Sets the same flag as setAlwaysHideBars but hides only the two bars, leaving the large play
     * image as it is. Clearing the flag does not show the bars again.
     */
    public void setAlwaysHideBar(boolean alwaysHide) {
        this.alwaysHideBars = alwaysHide;
        if (alwaysHideBars) {
            setTopBarVisibility(GONE);
            setBottomBarVisibility(GONE);
        }
    }

    public void setAlwaysHideBars(boolean alwaysHide) {
        this.alwaysHideBars = alwaysHide;
        if (alwaysHideBars) {
            setBarsVisible(false);
        }
    }

    public void setAlwaysHideTopBars(boolean alwaysHide) {
        this.alwaysHideTopBars = alwaysHide;
        if (alwaysHideTopBars) {
            setTopBarVisibility(GONE);
        }
    }

    public void setAutoHideBar(boolean autoHide) {
        this.autoHideBar = autoHide;
    }

    public void setBackIcon(int srcIcon) {
        if (null != backImage) {
            backImage.setImageResource(srcIcon);
        }
    }

    public void setBottomBarBackground(int background) {
        if (bottomBar == null) {
            return;
        }
        bottomBar.setBackgroundResource(background);
    }

    /**
     * VISIBLE slides the bar in; any other value, INVISIBLE included, slides it out. Both calls go
     * through ViewAnimator with 300 passed along.
     */
    public void setBottomBarVisibility(int visibility) {
        if (bottomBar == null) {
            return;
        }
        if (visibility == VISIBLE) {
            ViewAnimator.getInstance().slideInBottom(bottomBar, 300);
        } else {
            ViewAnimator.getInstance().slideOutBottom(bottomBar, 300);
        }
    }

    /**
     * Changes the bar's current layout params in place and sets them back so that the parent lays
     * the bar out again.
     */
    public void setButtomBarHeight(int height) {
        if (bottomBar == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = bottomBar.getLayoutParams();
        layoutParams.height = height;
        bottomBar.setLayoutParams(layoutParams);
    }

    public void setCircePlayIcon(int res) {
        if (null != playCircleImage) {
            playCircleImage.setImageResource(res);
        }
    }


    public void setDeleteBtnVisibility(int visibility) {
        if (null != deleteImage) {
            deleteImage.setVisibility(visibility);
        }
    }


    public void setDeleteIcon(int srcIcon) {
        if (null != deleteImage) {
            deleteImage.setImageResource(srcIcon);
        }
    }


    public void setDownloadBtnVisibility(int visibility) {
        if (null != downloadImage) {
            downloadImage.setVisibility(visibility);
        }
    }


    public void setDownloadIcon(int srcIcon) {
        if (null != downloadImage) {
            downloadImage.setImageResource(srcIcon);
        }
    }


    public void setFullScreenImgbtnVisibility(int visibility) {
        if (null != fullscreenButton) {
            fullscreenButton.setVisibility(visibility);
        }
    }

    public void setFullScreenModeChangedListener(FullScreenModeChangedListener listener) {
        this.fullScreenListener = listener;
    }

    public void setFullScreenStatus(boolean isFullSreen) {
        this.fullScreen = isFullSreen;
        updateFullScreenIcon(fullscreenButton, fullScreen);
    }

    /**
     * Ids at or below zero are ignored; otherwise the button icon is refreshed at once for the
     * current fullscreen state.
     */
    public void setFullscreenEnterIcon(int srcIcon) {
        if (srcIcon > 0) {
            this.fullscreenEnterIcon = srcIcon;
            updateFullScreenIcon(fullscreenButton, fullScreen);
        }
    }

    public void setFullscreenExitIcon(int srcIcon) {
        if (srcIcon > 0) {
            this.fullscreenExitIcon = srcIcon;
            updateFullScreenIcon(fullscreenButton, fullScreen);
        }
    }

    /**
     * Makes the wheel visible if it is not and shows the value as text, so 42 becomes 42%, without
     * starting the spin.
     */
    public void setLoadPercent(int percent) {
        if (progressWheel == null) {
            return;
        }
        if (progressWheel.getVisibility() != View.VISIBLE) {
            progressWheel.setVisibility(View.VISIBLE);
        }
        progressWheel.setText(percent + "%");
    }


    public void setMoreBtnVisibility(int visibility) {
        if (null != moreImage) {
            moreImage.setVisibility(visibility);
        }
    }


    public void setMoreIcon(int srcIcon) {
        if (null != moreImage) {
            moreImage.setImageResource(srcIcon);
        }
    }

    public void setOnControlBarClickListener(ControlBarClickListener listener) {
        this.controlBarListener = listener;
    }


    /**
     * Only stores the id; the button shows it the next time playback resumes or the stream becomes
     * ready.
     */
    public void setPauseIcon(int srcIcon) {
        this.pauseIcon = srcIcon;
    }

    public void setPlayBtnBackground(int srcIcon) {
        if (playButton == null) {
            return;
        }
        playButton.setImageResource(srcIcon);
    }

    public void setPlayCircleImageViewVisibility(int visibility) {
        if (playCircleImage == null) {
            return;
        }
        playCircleImage.setVisibility(visibility);
    }

    /**
     * Only stores the id; the button shows it the next time playback pauses or the UI is reset.
     */
    public void setPlayIcon(int srcIcon) {
        this.playIcon = srcIcon;
    }


    /**
     * Stores the render view and listens for frame timestamps. A frame counts only while playing
     * with progress enabled: its pts in seconds becomes the last position, is scaled by 100 and
     * truncated, so 12.345 gives 1234, and is sent as message 4100.
     */
    public void setRenderView(MPreviewView view) {
        previewView = view;
        previewView.setFrameListener(new FrameCallback() {
            @Override
            public void onFrame(double pts) {
                if (mode == PlaybackMode.MODE_VIDEO_PLAY && progressEnabled) {
                    playbackPosition = pts;
                    int progress = new Double(playbackPosition * 100).intValue();
                    // playback progress
                    handler.obtainMessage(4100, progress, 0).sendToTarget();
                }
            }
        });
    }

    /*
    set progressBar max
     */
    public void setSeekBarMaxValue(int max) {
        if (seekBar == null) {
            return;
        }
        // The maximum is in hundredths of a second; see onStreamReady.
        seekBar.setMax(max);
    }


    public void setSeekBarProgress(int progress) {
        if (seekBar == null) {
            return;
        }
        seekBar.setProgress(progress);
    }


    public void setSeekBarSecondProgress(int secondProgress) {
        if (seekBar == null) {
            return;
        }
        seekBar.setSecondaryProgress(secondProgress);
    }

    /**
     * Resource ids at or below zero are ignored.
     */
    public void setSeekbarProgressDrawable(int drawable) {
        if (seekBar != null) {
            if (drawable > 0) {
                seekBar.setProgressDrawable(context.getDrawable(drawable));
            }
        }
    }

    public void setSpaceTxvColor(int color) {
        if (spaceText == null) {
            return;
        }
        spaceText.setTextColor(color);
    }

    /**
     * The listener is bound here, so each stream passed in later gets its own listener as well.
     */
    public void setStream(PreviewStream stream) {
        this.stream = stream;


        bindStreamCallbacks();
    }

    /**
     * Applies one color to both time labels and to spaceText.
     */
    public void setTimeColor(int color) {
        if (timeDurationText != null) {
            timeDurationText.setTextColor(color);
        }
        if (timeLapsedText != null) {
            timeLapsedText.setTextColor(color);
        }
        setSpaceTxvColor(color);
    }

    public void setTimeDurationTxvColor(int color) {
        if (timeDurationText == null) {
            return;
        }
        timeDurationText.setTextColor(color);
    }

    public void setTimeDurationValue(String timeDuration) {
        if (timeDurationText == null) {
            return;
        }
        timeDurationText.setText(timeDuration);

    }

    public void setTimeLapsedTxvColor(int color) {
        if (timeLapsedText == null) {
            return;
        }
        timeLapsedText.setTextColor(color);
    }


    public void setTimeLapsedValue(String timeLaped) {
        if (timeLapsedText == null) {
            return;
        }
        timeLapsedText.setText(timeLaped);
    }


    public void setTitle(String title) {
        if (titleText == null) {
            return;
        }
        titleText.setText(title);

    }


    /**
     * -1, the "not set" value used by initView, is ignored here.
     */
    public void setTitleColor(int color) {
        if (titleText != null) {
            if (color != -1) {
                titleText.setTextColor(color);
            }
        }
    }


    public void setTopBarBackground(int background) {
        if (topBar == null) {
            return;
        }
        topBar.setBackgroundResource(background);
    }

    public void setTopBarHeight(int height) {
        if (topBar == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = topBar.getLayoutParams();
        layoutParams.height = height;
        topBar.setLayoutParams(layoutParams);
    }

    public void setTopBarVisibility(int visibility) {
        if (topBar == null) {
            return;
        }
        if (visibility == VISIBLE) {
            ViewAnimator.getInstance().slideInTop(topBar, 300);
        } else {
            ViewAnimator.getInstance().slideOutTop(topBar, 300);
        }
    }


    public void setVideoNameTxvColor(int color) {
        if (titleText == null) {
            return;
        }
        titleText.setTextColor(color);
    }

    /**
     * Runs from the loading-success callback after mode has become play. Duration is truncated for
     * the label but scaled as a double for the seek bar: 60.0 seconds gives
     * TimeFormatter.format(60) and a maximum of 60.0 * 100 - 10 = 5990, ten hundredths short of
     * the end. The wheel is shown here and stays until a loading-state message with arg1 2.
     */
    public void onStreamReady() {
        progressEnabled = true;

        int durationSeconds = (int) stream.getDuration();
        Logger.i(TAG, "getDuration :" + durationSeconds);
        int multiplier = 100;

        maxProgress = (int) (stream.getDuration() * multiplier - 10);

        setTimeDurationValue(TimeFormatter.format(durationSeconds));
        setTimeLapsedValue(TimeFormatter.format(0));

        setSeekBarMaxValue(maxProgress);

        setPlayBtnBackground(pauseIcon);
        setPlayCircleImageViewVisibility(GONE);
        setLoading(true);
    }


    /**
     * Restores the idle look: elapsed time 0, play icon, large play image, no wheel, zeroed
     * progress and buffer, and both bars shown.
     */
    public void resetPlaybackUi() {
        progressEnabled = false;
        setTimeLapsedValue(TimeFormatter.format(0));

        setPlayBtnBackground(playIcon);
        setPlayCircleImageViewVisibility(VISIBLE);
        setLoading(false);
        setSeekBarProgress(0);
        setSeekBarSecondProgress(0);

        setTopBarVisibility(VISIBLE);
        setBottomBarVisibility(VISIBLE);
    }

    /**
     * Seeks to the final thumb position in seconds: progress 1234 gives 1234 / 1.0 / 100 = 12.34,
     * where the / 1.0 forces floating-point division, while the label uses integer division and
     * shows 12. On a non-zero result the thumb is set to seekPosition, a toast is shown and
     * updates resume at once.
     */
    public void onSeekStop() {
        seekPosition = getSeekBarProgress();
        setTimeLapsedValue(TimeFormatter.format(seekPosition / 100));

        int ret = stream.seek(seekPosition / 1.0 / 100);
        if (ret != 0) {
            setSeekBarProgress(seekPosition);
            ToastHelper.show(context, R.string.media_failed);
        } else {
            // After a successful seek progress updates resume 500 ms later, so position messages
            // handled in that window are still dropped.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressEnabled = true;
                }
            }, 500);
            return;
        }
        progressEnabled = true;
    }

    /**
     * Integer division drops the hundredths, so progress 1299 is shown as 12 seconds.
     */
    public void onSeekProgress(int progress) {
        setTimeLapsedValue(TimeFormatter.format(progress / 100));
    }


    /**
     * Handles every stream and frame update on the handler's thread. Progress and position
     * messages are dropped unless mode is play and progressEnabled is set, so they cannot move the
     * thumb during a drag, a pause or after a reset.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // playback progress
                case 4100:
                    if (mode != PlaybackMode.MODE_VIDEO_PLAY || !progressEnabled) {
                        return;
                    }
                    setSeekBarProgress(msg.arg1);
                    break;
                // play completed
                case 4099:
                    // Completion is handled only from play: it returns the view to idle, drops any
                    // pending hide and stops the shared PlaybackController.
                    Logger.d(TAG, "receive EVENT_VIDEO_PLAY_COMPLETED");
                    if (mode == PlaybackMode.MODE_VIDEO_PLAY) {
                        resetToIdle();
                        cancelAutoHide();
                        PlaybackController.getInstance().stop();
                    }
                    break;
                // playback position
                case 4104:
                    // The Double posted by onPlaybackPosition is unboxed here; it is scaled like
                    // frame timestamps, so 3.5 seconds sets progress 350.
                    double position = (double) msg.obj;
                    if (mode != PlaybackMode.MODE_VIDEO_PLAY || !progressEnabled) {
                        return;
                    }
                    playbackPosition = position;
                    int progress = new Double(playbackPosition * 100).intValue();
                    setSeekBarProgress(progress);
                    break;
                // buffer progress
                case 4098:
                    Double second = (Double) msg.obj;
                    // Buffer messages are ignored while idle. arg2 holds seconds and is scaled to
                    // hundredths, so 30 seconds buffered sets secondary progress 3000.
                    if (mode == PlaybackMode.MODE_VIDEO_IDLE) {
                        return;
                    }
                    if (loading) {
                        setLoadPercent(msg.arg1);
                    }

                    setSeekBarSecondProgress(msg.arg2 * 100);
                    break;
                // loading state
                case 4097:
                    // arg1 of 1 shows the wheel and marks loading; 2 hides it, clears loading and
                    // re-enables position updates. Other values, and any value while idle, are
                    // ignored.
                    if (mode != PlaybackMode.MODE_VIDEO_IDLE) {
                        if (1 == msg.arg1) {
                            setLoading(true);
                            loading = true;
                        } else if (2 == msg.arg1) {
                            setLoading(false);
                            loading = false;
                            progressEnabled = true;
                        }
                    }
                    break;
            }
        }
    }

}
