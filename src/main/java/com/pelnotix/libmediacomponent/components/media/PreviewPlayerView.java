/*
 * Builds a preview widget by inflating a layout into this FrameLayout, setting up the MPreviewView
 * found there and swapping a placeholder view for a PreviewControlView. Two optional XML
 * attributes are read once during construction: a boolean stored in autoHideBar and an integer
 * render type that picks the preview view's SDK-render setting. Almost every public setter
 * forwards one value to the control view or the preview view, and does nothing if that view is
 * null. A tap on the preview view asks the control view to show its controls.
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

import java.util.List;
import java.util.Timer;

import stream.PreviewStream;

import log.Logger;

public class PreviewPlayerView extends FrameLayout {
    private final String tag = "PreviewPlayerView";
    private PreviewControlView controlView;
    private MPreviewView previewView;
    private boolean autoHideBar = true;
    private boolean fullScreen = false;
    private int renderType = 1;
    private boolean alwaysHideBars = false;
    private PreviewStream stream;
    Timer timer;

    public PreviewPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }


    /**
     * Runs once from the constructor, and its order matters: findViewById can find the preview
     * view and the placeholder only after the layout has been inflated into this view.
     */
    private void initViews(Context context, AttributeSet attrs) {
        int layoutId  = R.layout.preview_player_view;

        if(attrs != null){
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PreviewPlayerView);
            try {
                autoHideBar = array.getBoolean(R.styleable.PreviewPlayerView_auto_hide_bar, true);
                // When the attribute is absent the default 1 is kept, so the preview view later
                // gets setSdkRender(false); 0 gives true, and 2 skips the call.
                renderType = array.getInt(R.styleable.PreviewPlayerView_preview_render_type, 1);
            }
            finally {
                // Recycling in finally returns the TypedArray even if reading an attribute throws.
                array.recycle();
            }
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(layoutId, this);

        // Used below without a null check unless the render type is 2, and again in setStream, so
        // the layout needs an MPreviewView with this id.
        previewView = (MPreviewView)findViewById(R.id.preview_view);

        // Render type 2 keeps the preview view's own render setting
        if(renderType != 2){
            previewView.setSdkRender(renderType == 0);
        }


        // Swap the layout's placeholder for the control view at the same position
        View placeholder = (View)findViewById(R.id.controller_placeholder);
        // If the layout has no placeholder, controlView stays null and every setter that forwards
        // to it does nothing.
        if(placeholder != null){
            // The control view receives this view's attribute set, so it gets the same XML
            // attributes this view was declared with.
            controlView = new PreviewControlView(context, attrs, 0);
            controlView.setId(R.id.preview_controller);
            controlView.setLayoutParams(placeholder.getLayoutParams());
            ViewGroup parent = (ViewGroup)placeholder.getParent();
            // The index is read before removal, because removeView shifts later children down;
            // reusing it with the copied layout params keeps the control view in the placeholder's
            // slot and order among its siblings.
            int placeholderIndex = parent.indexOfChild(placeholder);
            parent.removeView(placeholder);
            parent.addView(controlView, placeholderIndex);
        }

        previewView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log(tag,"previewLayout onClick ");
                if(controlView != null){


                    // Each tap asks for the controls to be shown with true, where
                    // VideoPlayerView's click handler toggles its bars instead.
                    controlView.showControls(true);
                }
            }
        });
    }
    public void setAlwaysHideBar(boolean hide){
        if(controlView != null)
            controlView.setAlwaysHideBar(hide);
    }
    /**
     * Passing true hides the whole control view with GONE; passing false only records the flag and
     * does not make the control view visible again.
     */
    public void setAlwaysHideBars(boolean hide){
        alwaysHideBars = hide;
        if(hide && controlView != null){
            controlView.setVisibility(View.GONE);
        }
    }
    public void setAlwaysHideTopBar(boolean hide){
        if(controlView != null)
            controlView.setAlwaysHideTopBar(hide);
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
    public void setContainerBackground(int resId){
        if(previewView != null)
            previewView.setContainerBackground(resId);
    }

    public void setFullScreenImgbtnVisibility(int visibility){
        if(controlView != null)
            controlView.setFullScreenImgbtnVisibility(visibility);
    }
    public void setFullScreenModeChangedListener(PreviewControlView.FullScreenModeChangedListener listener){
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
    public void setPerviewSizeList(List<String> list){
        if(controlView != null){
            controlView.setPerviewSizeList(list);
        }
    }
    public void setPreviewSizeChangedListener(PreviewControlView.PreviewSizeChangedListener listener){
        if(controlView != null){
            controlView.setPreviewSizeChangedListener(listener);
        }
    }
    /**
     * Unlike the attribute handling in initViews, type 2 gets no special case here: 0 turns SDK
     * rendering on, and any other value, 2 included, turns it off.
     */
    public void setRenderType(int type) {
        if(previewView != null){
            previewView.setSdkRender(type == 0);
        }

    }
    public void setSizeBtnVisibility(int visibility){
        if(controlView != null){
            controlView.setSizeBtnVisibility(visibility);
        }
    }

    /**
     * Has no null guard, so it relies on the preview view having been found during construction;
     * the stream is stored and handed only to the preview view, not to the control view.
     */
    public void setStream(PreviewStream stream){
        this.stream = stream;
        previewView.setStream(stream);

    }

    public void setSurfaceType(int surfaceType){
        if(previewView != null){
            previewView.setSurfaceType(surfaceType);
        }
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
