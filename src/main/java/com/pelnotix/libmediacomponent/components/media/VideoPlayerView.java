/*
 * Builds a video widget the same way as PreviewPlayerView: it inflates its own layout into this
 * FrameLayout, sets the SDK-render flag on the MPreviewView found there and puts a
 * VideoControlView in a placeholder's position. Two XML attributes are read at construction, an
 * auto-hide boolean and an integer render type, where 0 enables SDK rendering and any other value
 * disables it. Public setters forward single values to the control view or the preview view,
 * skipping the call when that view is null, and setStream passes the same stream to both. Clicking
 * this view calls toggleBars(true) on the control view.
 */
package com.pelnotix.libmediacomponent.components.media;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelnotix.libmediacomponent.R;

import java.util.Timer;

import stream.PreviewStream;

import log.Logger;

public class VideoPlayerView extends FrameLayout {
    private final String tag = "PreviewPlayerView";
    private VideoControlView controlView;
    private MPreviewView previewView;
    private boolean autoHideBar = true;
    private boolean fullScreen = false;
    private int renderType = 1;
    private boolean alwaysHideBars = false;
    private PreviewStream stream;
    Timer timer = new Timer();

    public VideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }


    /**
     * Called once from the constructor; inflation must come first, because the lookups below
     * search the children it adds to this view.
     */
    private void initViews(Context context, AttributeSet attrs) {
        int layoutId  = R.layout.video_player_view;

        if(attrs != null){
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VideoPlayerView);
            try {
                autoHideBar = array.getBoolean(R.styleable.VideoPlayerView_video_auto_hide_bar, true);
                // With no attribute the default 1 applies, giving setSdkRender(false); unlike
                // PreviewPlayerView, no value leaves the preview view's own setting untouched.
                renderType = array.getInt(R.styleable.VideoPlayerView_video_render_type, 1);
            }
            finally {
                // Recycling in finally releases the TypedArray even if a read throws.
                array.recycle();
            }
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(layoutId, this);

        previewView = (MPreviewView)findViewById(R.id.preview_view);
        // A missing preview view is allowed during construction, but setStream still calls it
        // without a check.
        if(previewView != null){
            previewView.setSdkRender(renderType == 0);

        }

        // Swap the layout's placeholder for the control view at the same position
        View placeholder = (View)findViewById(R.id.controller_placeholder);
        if(placeholder != null){
            // The control view gets this view's attribute set, so it can read the same XML
            // attributes; if there is no placeholder, controlView stays null and every setter that
            // forwards to it does nothing.
            controlView = new VideoControlView(context, attrs, 0);
            controlView.setId(R.id.preview_controller);
            controlView.setLayoutParams(placeholder.getLayoutParams());
            ViewGroup parent = (ViewGroup)placeholder.getParent();
            // The index is read before removal so the control view goes back into the
            // placeholder's slot; together with the copied layout params, this keeps its place
            // among its siblings.
            int placeholderIndex = parent.indexOfChild(placeholder);
            parent.removeView(placeholder);
            parent.addView(controlView, placeholderIndex);
        }

        // The listener is on this FrameLayout rather than on the preview view, so it fires only
        // for taps that no child view consumes; each tap calls toggleBars instead of only showing
        // the bars.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log(tag,"VideoPlayerview onClick ");
                if(controlView != null){

                    controlView.toggleBars(true);
                }
            }
        });
    }
    public void setAlwaysHideBar(boolean hide){
        if(controlView != null)
            controlView.setAlwaysHideBar(hide);
    }

    /**
     * Unlike PreviewPlayerView, both true and false are passed on, so the control view handles
     * both hiding and restoring its bars; the flag is also kept here.
     */
    public void setAlwaysHideBars(boolean hide){
        alwaysHideBars = hide;
        if(controlView != null){
            controlView.setAlwaysHideBars(hide);
        }

    }
    public void setAlwaysHideTopBars(boolean hide){
        if(controlView != null)
            controlView.setAlwaysHideTopBars(hide);
    }
    public void setAutoHideBar(boolean autoHideBar){
        if(controlView != null)
            controlView.setAutoHideBar(autoHideBar);
    }
    public void setBackIcon(int resId){
        if(controlView != null)
            controlView.setBackIcon(resId);
    }
    public void setButtomBarBackground(int resId){
        if(controlView != null)
            controlView.setBottomBarBackground(resId);
    }
    public void setButtomBarHeight(int height){
        if(controlView != null)
            controlView.setButtomBarHeight(height);
    }
    public void setButtomBarVisibility(int visibility){
        if(controlView != null)
            controlView.setBottomBarVisibility(visibility);
    }
    public void setCircePlayIcon(int resId){
        if(controlView != null)
            controlView.setCircePlayIcon(resId);
    }
    public void setContainerBackground(int resId){
        if(previewView != null)
            previewView.setContainerBackground(resId);
    }
    public void setControlBarClickListener(VideoControlView.ControlBarClickListener listener){
        if(controlView != null)
            controlView.setOnControlBarClickListener(listener);
    }

    public void setDeleteBtnVisibility(int visibility){
        if(controlView != null)
            controlView.setDeleteBtnVisibility(visibility);
    }
    public void setDeleteIcon(int resId){
        if(controlView != null)
            controlView.setDeleteIcon(resId);
    }
    public void setDownloadBtnVisibility(int visibility){
        if(controlView != null)
            controlView.setDownloadBtnVisibility(visibility);
    }
    public void setDownloadIcon(int resId){
        if(controlView != null)
            controlView.setDownloadIcon(resId);
    }


    public void setFullScreenImgbtnVisibility(int visibility){
        if(controlView != null)
            controlView.setFullScreenImgbtnVisibility(visibility);
    }
    public void setFullScreenModeChangedListener(VideoControlView.FullScreenModeChangedListener listener){
        if(controlView != null)
            controlView.setFullScreenModeChangedListener(listener);
    }
    public void setFullScreenStatus(boolean full){
        if(controlView != null)
            controlView.setFullScreenStatus(full);
    }

    public void setFullscreenEnterIcon(int resId){
        if(controlView != null)
            controlView.setFullscreenEnterIcon(resId);
    }
    public void setFullscreenExitIcon(int resId){
        if(controlView != null)
            controlView.setFullscreenExitIcon(resId);
    }
    public void setPauseIcon(int resId){
        if(controlView != null)
            controlView.setPauseIcon(resId);
    }

    public void setPlayIcon(int resId){
        if(controlView != null){
            controlView.setPlayIcon(resId);
        }
    }

    /**
     * Follows the constructor's rule: 0 turns SDK rendering on and every other value turns it off.
     */
    public void setRenderType(int type) {
        if(previewView != null){
            previewView.setSdkRender(type == 0);
        }
    }
    public void setSeekbarProgressDrawable(int resId){
        if(controlView != null){
            controlView.setSeekbarProgressDrawable(resId);
        }
    }

    /**
     * The preview view is set first and then the control view, so both get the same stream;
     * previewView must be non-null here, because it has no guard.
     */
    public void setStream(PreviewStream stream){
        this.stream = stream;
        previewView.setStream(stream);
        if(controlView != null){
            controlView.setStream(stream);
        }
    }

    public void setSurfaceType(int surfaceType){
        if(previewView != null){
            previewView.setSurfaceType(surfaceType);
        }
    }
    public void setTimeColor(int color){
        if(controlView != null)
            controlView.setTimeColor(color);
    }
    public void setTitle(String title){
        if(controlView != null) controlView.setTitle(title);
    }
    public void setTitleColor(int titleColor){
        if(controlView != null)
            controlView.setTitleColor(titleColor);
    }
    public void setTopBarBackground(int resId){
        if(controlView != null)
            controlView.setTopBarBackground(resId);
    }
    public void setTopBarHeight(int height){
        if(controlView != null)
            controlView.setTopBarHeight(height);
    }

    public void setTopBarVisibility(int visibility){
        if(controlView != null)
            controlView.setTopBarVisibility(visibility);

    }



}
