/*
 * Puts a control overlay of a top bar and a bottom bar over a media preview. init reads
 * PreviewPlayerView attributes, inflates either the default layout or the one given by
 * controller_layout_id, finds the bars, title, switch and size text by id, and applies the
 * settings read. showControls shows or hides the bars, using ViewAnimator with a 300 ms duration,
 * and the alwaysHideBar, alwaysHideTopBar and autoHide flags decide what it may show. The
 * automatic hide uses a Timer whose task posts back to the view's thread after 3000 ms. Tapping
 * the full-screen switch flips fullScreen, changes the switch icon and notifies the listener. Each
 * setter checks its view for null, because a custom layout may lack some ids.
 */
package com.pelnotix.libmediacomponent.components.media;

import animation.ViewAnimator;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotix.libmediacomponent.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PreviewControlView extends FrameLayout {

    private Context context;
    /**
     * Flipped by the switch click and set by setFullScreenStatus; it decides which of the two
     * icons the switch shows.
     */
    private boolean fullScreen = false; // 当前预览模式，true代表全屏, false代表窗口

    /**
     * showControls schedules the 3000 ms hide only while this is true.
     */
    private boolean autoHide = true; // 是否自动隐藏

    /**
     * While true, showControls returns at once, so the bars cannot be shown through it.
     */
    private boolean alwaysHideBar = false; // 一直隐藏顶部栏和底部栏

    /**
     * While true, showControls shows only the bottom bar.
     */
    private boolean alwaysHideTopBar = false; // 一直隐藏顶部控制面板

    private RelativeLayout topBarLayout;

    private RelativeLayout bottomBarLayout;

    private ImageView fullScreenSwitch;

    private ImageView backButton;

    private TextView sizeText;
    private TextView titleText;
    private FullScreenModeChangedListener fullScreenModeListener = null;

    private PreviewSizeChangedListener previewSizeListener = null;

    private List<String> previewSizes;

    /**
     * Holds at most one pending hide; cancelAutoHide cancels it and sets the field to null.
     */
    private Timer hideTimer;

    /**
     * The exit icon shows while fullScreen is true, and the enter icon otherwise.
     */
    private int exitFullScreenIconRes = R.drawable.media_video_btn_full_screen_exit;
    private int enterFullScreenIconRes = R.drawable.media_video_btn_full_screen;

    public PreviewControlView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PreviewControlView(Context context, AttributeSet attributeSet, int defStyleAttributes) {
        super(context, attributeSet, defStyleAttributes);
        init(context, attributeSet);
    }

    private void init(Context context, AttributeSet attributeSet) {
        this.context = context;
        TypedArray typedArray = null;
        // A layout set through controller_layout_id replaces this one, and any id missing from it
        // leaves the matching field null.
        int controllerLayoutId = R.layout.preview_control_view;
        // 0 equals View.VISIBLE, so both bars are shown unless an attribute says otherwise.
        int topBarVisibility = 0;
        int buttomVisibility = 0;
        int topBarBackgroundId = -1;
        int bottomBarBackgroundId = -1;
        int topBarHeight = -1;
        int bottomBarHeight = -1;
        int fullScreenEnterIcon = -1;
        int fullScreenExitIcon = -1;
        int backIcon = -1;
        int titleColor = -1;
        int titleId = -1;
        // 0 equals View.VISIBLE, so the full-screen switch shows by default.
        int fullScreenImgbtnVisibility = 0;

        // Without attributes every local keeps its default, and none of the conditional setters
        // below runs.
        if (attributeSet != null) {
            typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.PreviewPlayerView);
            // The finally block recycles the TypedArray even if reading a value throws.
            try {
                controllerLayoutId = typedArray.getResourceId(R.styleable.PreviewPlayerView_controller_layout_id, controllerLayoutId);
                topBarVisibility = typedArray.getInt(R.styleable.PreviewPlayerView_preview_topbar_visibility, topBarVisibility);
                buttomVisibility = typedArray.getInt(R.styleable.PreviewPlayerView_preview_buttombar_visibility, buttomVisibility);
                // For these values -1 marks "not set". Each matching setter below only runs when
                // the value differs from -1.
                topBarBackgroundId = typedArray.getResourceId(R.styleable.PreviewPlayerView_preview_topbar_background, topBarBackgroundId);
                bottomBarBackgroundId = typedArray
                        .getResourceId(R.styleable.PreviewPlayerView_preview_buttombar_background, bottomBarBackgroundId);
                topBarHeight = typedArray.getInt(R.styleable.PreviewPlayerView_preview_topbar_height, topBarHeight);
                bottomBarHeight = typedArray.getInt(R.styleable.PreviewPlayerView_preview_buttombar_height, bottomBarHeight);
                fullScreenEnterIcon = typedArray.getResourceId(R.styleable.PreviewPlayerView_preview_fullscreen_enter_icon,
                        fullScreenEnterIcon);
                fullScreenExitIcon = typedArray.getResourceId(R.styleable.PreviewPlayerView_preview_fullscreen_exit_icon, fullScreenExitIcon);

                backIcon = typedArray.getResourceId(R.styleable.PreviewPlayerView_preview_back_icon, backIcon);
                titleColor = typedArray.getInt(R.styleable.PreviewPlayerView_preview_title_color, titleColor);
                titleId = typedArray.getResourceId(R.styleable.PreviewPlayerView_preview_title, titleId);
                fullScreenImgbtnVisibility = typedArray
                        .getInt(R.styleable.PreviewPlayerView_preview_fullScreen_img_btn_visibility, fullScreenImgbtnVisibility);
            } finally {
                typedArray.recycle();
            }
        }

        LayoutInflater.from(context).inflate(controllerLayoutId, this);

        fullScreenSwitch = findViewById(R.id.preview_fullscreen_switch);
        backButton = findViewById(R.id.media_top_bar_back);
        titleText = findViewById(R.id.media_top_bar_title);
        topBarLayout = findViewById(R.id.media_top_bar_layout);
        bottomBarLayout = findViewById(R.id.media_bottom_layout);
        sizeText = findViewById(R.id.preview_size_txv);

        // A value of VISIBLE runs the show animation, and any other value runs the hide animation.
        setTopBarVisibility(topBarVisibility);
        setBottomBarVisibility(buttomVisibility);

        if (topBarBackgroundId != -1) {
            setTopBarBackground(topBarBackgroundId);
        }

        if (bottomBarBackgroundId != -1) {
            setBottomBarBackground(bottomBarBackgroundId);
        }

        if (topBarHeight != -1) {
            setTopBarHeight(topBarHeight);
        }

        if (bottomBarHeight != -1) {
            setButtomBarHeight(bottomBarHeight);
        }

        // This setter only stores the id; the switch shows it only when a later call, such as
        // setFullscreenExitIcon or setBackIcon, runs updateFullScreenIcon.
        if (fullScreenEnterIcon != -1) {
            setFullscreenEnterIcon(fullScreenEnterIcon);
        }

        if (fullScreenExitIcon != -1) {
            setFullscreenExitIcon(fullScreenExitIcon);
        }

        if (backIcon != -1) {
            setBackIcon(backIcon);
        }

        if (titleColor != -1) {
            setTitleColor(titleColor);
        }

        if (titleId != -1) {
            // The attribute holds a string resource id, which is resolved to text here.
            setTitle(context.getString(titleId));
        }

        setFullScreenImgbtnVisibility(fullScreenImgbtnVisibility);

        // The switch may be missing from a custom layout, in which case no click handling is set
        // up.
        if (fullScreenSwitch != null) {
            fullScreenSwitch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The state is flipped before the icon is updated and the listener is called;
                    // from false, a tap shows the exit icon and the listener receives true.
                    fullScreen = !fullScreen;
                    updateFullScreenIcon(fullScreenSwitch, fullScreen);
                    if (fullScreenModeListener != null) {
                        fullScreenModeListener.onFullScreenModeChanged(fullScreen);
                    }
                }
            });
        }


    }

    /** 如果有定时器需要，先取消 */
    private void cancelAutoHide() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /** 定时隐藏顶部栏和底部栏 */
    private void scheduleAutoHide() {
        // Cancelling first keeps a single pending hide, so showing the bars again restarts the
        // full 3000 ms.
        cancelAutoHide();
        hideTimer = new Timer();
        // 3秒之后会自动隐藏
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer task runs on its own thread, so post moves the visibility changes onto
                // the view's thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setTopBarVisibility(GONE);
                        setBottomBarVisibility(GONE);
                        // Stops the Timer that fired and clears the field, so a later cancel finds
                        // nothing pending.
                        cancelAutoHide();
                    }
                });

            }
        }, 3000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any pending hide once the view leaves the window.
        cancelAutoHide();
    }

    private void updateFullScreenIcon(ImageView imgv, boolean full) {
        if (imgv == null) {
            return;
        }
        if (full) {
            imgv.setImageResource(exitFullScreenIconRes);
        } else {
            imgv.setImageResource(enterFullScreenIconRes);
        }
    }

    /**
     * Reports GONE when there is no bottom bar, so showControls treats a missing bar as hidden.
     */
    public int getBottomBarVisibility() {
        if (bottomBarLayout == null) {
            return GONE;
        }
        return bottomBarLayout.getVisibility();
    }

    /**
     * Reports GONE when there is no top bar, so showControls treats a missing bar as hidden.
     */
    public int getTopBarVisibility() {
        if (topBarLayout == null) {
            return GONE;
        }
        return topBarLayout.getVisibility();
    }

    public void showControls(boolean show) {
        if (alwaysHideBar) {
            return;
        }
        // show = true acts as a toggle. If either bar is visible, both are hidden and the timer is
        // cancelled. Otherwise the bars are shown and, with autoHide set, the 3000 ms hide is
        // scheduled.
        if (show) {
            // 判断是否有某一个栏是显示状态
            if (getTopBarVisibility() == VISIBLE || getBottomBarVisibility() == VISIBLE) {
                // 有一个显示则全部隐藏
                setTopBarVisibility(GONE);
                setBottomBarVisibility(GONE);
                cancelAutoHide();
            } else {
                if (!alwaysHideTopBar) {
                    setTopBarVisibility(VISIBLE);
                }
                setBottomBarVisibility(VISIBLE);
                // Without autoHide the bars stay visible until the next showControls call.
                if (autoHide) {
                    scheduleAutoHide();
                }
            }
        } else {
            // A call with show false hides both bars and stops any pending hide, whatever their
            // state.
            setTopBarVisibility(GONE);
            setBottomBarVisibility(GONE);
            cancelAutoHide();
        }
    }

    public void setAlwaysHideBar(boolean alwaysHideBar) {
        this.alwaysHideBar = alwaysHideBar;
        // Setting false only stores the flag; the bars stay hidden until showControls shows them.
        if (alwaysHideBar) {
            setBottomBarVisibility(GONE);
            setTopBarVisibility(GONE);
        }
    }

    public void setAlwaysHideTopBar(boolean alwaysHideTopBar) {
        this.alwaysHideTopBar = alwaysHideTopBar;
        // Setting false does not bring the top bar back; the next showControls call that shows the
        // bars will show it.
        if (alwaysHideTopBar) {
            setTopBarVisibility(GONE);
        }
    }

    /** 设置顶部栏回退图标 */
    public void setBackIcon(int backIcon) {
        if (backButton != null) {
            backButton.setImageResource(backIcon);
            // Also re-applies the full-screen icon for the current state, which is how an enter
            // icon stored earlier reaches the switch.
            updateFullScreenIcon(fullScreenSwitch, fullScreen);
        }
    }

    public void setBottomBarBackground(int backgroundId) {
        if (bottomBarLayout == null) {
            return;
        }
        bottomBarLayout.setBackgroundResource(backgroundId);
    }

    public void setBottomBarVisibility(int visibility) {
        if (bottomBarLayout == null) {
            return;
        }
        // Any value other than VISIBLE, INVISIBLE included, runs the hide animation rather than
        // setting the visibility directly.
        if (visibility == VISIBLE) {
            ViewAnimator.getInstance().showBottomBar(bottomBarLayout, 300L);
        } else {
            ViewAnimator.getInstance().hideBottomBar(bottomBarLayout, 300L);
        }
    }

    public void setButtomBarHeight(int height) {
        if (bottomBarLayout == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = bottomBarLayout.getLayoutParams();
        // The height is used as given, in pixels, with no density conversion.
        layoutParams.height = height;
        bottomBarLayout.setLayoutParams(layoutParams);
    }

    // 自动隐藏
    public void setAutoHideBar(boolean autoHideBar) {
        this.autoHide = autoHideBar;
    }

    public void setFullScreenImgbtnVisibility(int visibility) {
        if (fullScreenSwitch != null) {
            fullScreenSwitch.setVisibility(visibility);
        }
    }

    public void setFullScreenModeChangedListener(FullScreenModeChangedListener fullScreenModeChangedListener) {
        this.fullScreenModeListener = fullScreenModeChangedListener;
    }

    public void setFullScreenStatus(boolean full) {
        // The field is updated too, so the next click flips from this state.
        fullScreen = full;
        updateFullScreenIcon(fullScreenSwitch, full);
    }

    public void setFullscreenEnterIcon(int enterIcon) {
        // Accepts 0 and any positive id, stores it, and leaves the switch's current image
        // unchanged.
        if (enterIcon < 0) {
            return;
        }
        enterFullScreenIconRes = enterIcon;
    }

    public void setFullscreenExitIcon(int exitId) {
        // Only positive ids are accepted, and the switch is refreshed at once for the current
        // state.
        if (exitId > 0) {
            exitFullScreenIconRes = exitId;
            updateFullScreenIcon(fullScreenSwitch, fullScreen);
        }
    }

    public void setPerviewSizeList(List<String> stringList) {
        this.previewSizes = stringList;
    }

    public void setPreviewSizeChangedListener(PreviewSizeChangedListener previewSizeChangedListener) {
        this.previewSizeListener = previewSizeChangedListener;
    }

    public void setSizeBtnVisibility(int visibility) {
        if (sizeText != null) {
            sizeText.setVisibility(visibility);
        }
    }

    public void setTitle(String title) {
        if (titleText == null) {
            return;
        }
        titleText.setText(title);
    }

    public void setTitleColor(int titleColor) {
        if (titleText != null) {
            // -1 is the "not set" value used by init and is skipped.
            if (titleColor != -1) {
                titleText.setTextColor(titleColor);
            }
        }
    }

    public void setTopBarBackground(int backgroundId) {
        if (topBarLayout == null) {
            return;
        }
        topBarLayout.setBackgroundResource(backgroundId);
    }

    public void setTopBarHeight(int height) {
        if (topBarLayout == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = topBarLayout.getLayoutParams();
        // The height is used as given, in pixels, with no density conversion.
        layoutParams.height = height;
        topBarLayout.setLayoutParams(layoutParams);
    }

    public void setTopBarVisibility(int visibility) {
        if (topBarLayout == null) {
            return;
        }
        // Any value other than VISIBLE runs the hide animation over 300 ms.
        if (visibility == VISIBLE) {
            ViewAnimator.getInstance().showTopBar(topBarLayout, 300L);
        } else {
            ViewAnimator.getInstance().hideTopBar(topBarLayout, 300L);
        }
    }

    public interface FullScreenModeChangedListener {
        /**
         * Called after each tap on the switch with the new full-screen state.
         */
        public void onFullScreenModeChanged(boolean fullScreenStatus);
    }

    public interface PreviewSizeCallback {}

    public interface PreviewSizeChangedListener {}
}
