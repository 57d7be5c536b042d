/*
 * A GridLayoutManager that catches IndexOutOfBoundsException during its layout pass instead of
 * letting it propagate. Otherwise it behaves like its parent.
 */
package com.prinonex.remotecamera.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentGridLayoutManager extends GridLayoutManager {
    public WrapContentGridLayoutManager(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        //try catch to avoid java.lang.IndexOutOfBoundsException
        try {
            // If the exception is thrown, the stack trace is printed and this layout pass ends
            // early, leaving the children however far the parent got.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}//class end
