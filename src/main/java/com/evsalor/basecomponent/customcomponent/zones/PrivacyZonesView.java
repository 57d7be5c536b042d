/*
 * Hosts a background image inside a drawing area that is centred and sized to the image's aspect
 * ratio, on which draggable zones are tracked. setImage measures the screen and the bitmap, sizes
 * the drawing area, then shows the image. Zones are held in dragViews, which both tag-based
 * selection and location export walk. Clicks on the drawing area are forwarded to the listener set
 * with setLayoutClickListener.
 */
package com.evsalor.basecomponent.customcomponent.zones;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evsalor.basecomponent.R;

import display.ScreenUtil;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;

import support.OnSelectListener;
import support.PercentLocation;

public class PrivacyZonesView extends RelativeLayout
{
    private RelativeLayout drawView;
    private ImageView imageView;
    /**
     * These zones are matched by tag on selection and exported by getLocations; each needs an
     * Integer tag.
     */
    private List<DragView> dragViews = new ArrayList<DragView>();
    /**
     * The zone last chosen by setSelectView; it keeps its previous value when no tag matches.
     */
    private DragView selectedView;
    private Context context;
    private int imageWidth;
    private int imageHeight;
    private int containerWidth;
    private int containerHeight;
    private boolean ready = false;
    private OnSelectListener selectListener;

    private View.OnClickListener clickListener = null;

    private void initView(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.privacy_zones_view_layout, this);
        drawView = (RelativeLayout) findViewById(R.id.draw_view);
        imageView = (ImageView) findViewById(R.id.imv);
        // The listener is read at click time, so one set after construction still takes effect.
        drawView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (clickListener != null)
                {
                    clickListener.onClick(v);
                }
            }

        });
    }

    /**
     * Fits the image aspect ratio inside the container and centres the result; integer division
     * truncates.
     */
    private void setDrawLayoutParams(int containerWidth, int containerHeight, int imageWidth, int imageHeight)
    {
        int width = containerWidth;
        int height = containerHeight;
        if (imageHeight > 0 && imageWidth > 0)
        {
            // If the full container width gives a height that fits, the height is derived from it,
            // e.g. a 1080 wide screen and a 1920 by 1080 image give 607; otherwise the full height
            // is kept and the width is derived from it.
            if (containerWidth * imageHeight / imageWidth <= containerHeight)
            {
                height = containerWidth * imageHeight / imageWidth;
            }
            else
            {
                width = height * imageWidth / imageHeight;
            }
        }
        else
        {
            // Without valid image dimensions it falls back to a 16:9 area at full width, e.g. 1080
            // wide gives 607 high.
            height = containerWidth * 9 / 16;
        }
        Logger.log("PrivacyZonesView", "setDrawLayoutParams width=" + width + " height=" + height);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.height = height;
        layoutParams.width = width;
        drawView.setLayoutParams(layoutParams);
    }

    public PrivacyZonesView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PrivacyZonesView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
        this.context = context;
    }

    /**
     * Uses the whole screen size as the container, not this view's measured size.
     */
    public void setImage(Bitmap bitmap)
    {
        containerWidth = ScreenUtil.getScreenWidth(this.context);
        containerHeight = ScreenUtil.getScreenHeight(this.context);
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        setDrawLayoutParams(containerWidth, containerHeight, imageWidth, imageHeight);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * The zone whose tag equals tag is selected and raised above its siblings, all others are
     * deselected, and the select listener then receives the current selection.
     */
    private void setSelectView(int tag)
    {
        for (DragView view : dragViews)
        {
            if ((Integer) view.getTag() == tag)
            {
                view.setSelected(true);
                view.bringToFront();
                selectedView = view;
            }
            else
            {
                view.setSelected(false);
            }
        }
        if (selectListener != null)
        {
            selectListener.onSelect(selectedView);
        }
    }

    public List<PercentLocation> getLocations()
    {
        List<PercentLocation> locationList = new ArrayList<PercentLocation>();
        for (DragView view : dragViews)
        {
            PercentLocation locationDes = view.getPercentLocation();
            // Zones returning null are skipped, so the result keeps list order but can be shorter
            // than the zone list.
            if (locationDes != null)
            {
                locationList.add(locationDes);
            }
        }
        return locationList;
    }


    public void setLayoutClickListener(View.OnClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    public void setOnSelectListener(OnSelectListener selectListener)
    {
        this.selectListener = selectListener;
    }

    public DragView getSelectView()
    {
        return selectedView;
    }
}
