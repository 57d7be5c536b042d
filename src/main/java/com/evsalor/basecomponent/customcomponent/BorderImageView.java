/*
 * ImageView that can paint a gray 8 px outline over the edges of what it draws; setDrawBorder
 * switches the outline on or off and forces a redraw.
 */
package com.evsalor.basecomponent.customcomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evsalor.basecomponent.R;

public class BorderImageView extends ImageView {
    private Context context;
    private boolean drawBorder = false;


    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    public BorderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawBorder) {
            Rect mRect = canvas.getClipBounds();
            // Rect right and bottom are exclusive, so pulling them in by one puts the last row and
            // column inside the outline.
            mRect.bottom--;
            mRect.right--;
            Paint mPaint = new Paint();
            mPaint.setColor(context.getResources().getColor(R.color.gray));
            mPaint.setStyle(Paint.Style.STROKE);
            // The stroke is centered on the rectangle's edges, so about half its width lies
            // outside the clip and is not drawn.
            mPaint.setStrokeWidth(8f);
            canvas.drawRect(mRect, mPaint);
        }
    }

}
