/*
 * An ImageView that can draw a gray 8-pixel stroked rectangle over its own image. The border is
 * drawn after the normal image drawing, so it sits on top. It appears only after
 * setShowBorder(true), because the flag starts false.
 */
package com.pelnotix.libmediacomponent.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelnotix.libmediacomponent.R;

public class BorderImageView extends ImageView {
    private Context context;
    private boolean showBorder = false;

    public BorderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        // invalidate() is needed so onDraw runs again and the border appears or disappears at
        // once, not at the next unrelated redraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBorder) {
            Rect rect = canvas.getClipBounds();
            // The right and bottom of the clip bounds are exclusive, so pulling them in by one
            // pixel keeps those two edges of the stroke inside the visible area.
            rect.bottom -= 1;
            rect.right -= 1;
            Paint paint = new Paint();

            paint.setColor(context.getResources().getColor(R.color.media_gray));
            paint.setStyle(Paint.Style.STROKE);// 不填充
            paint.setStrokeWidth(8.0f);// 线的宽度
            canvas.drawRect(rect, paint);
        }

    }

}
