/*
 * Base type for the draggable zones: each subclass places itself from pixel corners through
 * setPaints and reports its corners as parent fractions through getPercentLocation.
 */
package com.evsalor.basecomponent.customcomponent.zones;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import support.OnViewClickListener;
import support.PercentLocation;

public abstract class DragView extends View
{
    public DragView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DragView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * DragRectView calls this with the touched view on every touch event.
     */
    public OnViewClickListener touchListener;
    public void setMyTouchListener(OnViewClickListener listener){
        touchListener = listener;
    }

    public abstract void setPaints(List<float[]> list);

    public abstract PercentLocation getPercentLocation();
}
