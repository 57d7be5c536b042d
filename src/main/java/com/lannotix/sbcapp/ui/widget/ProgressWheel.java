/*
 * Draws a 90-degree arc and a text on each onDraw. While spinning, onDraw advances the arc and
 * asks for the next animation frame, so the turning needs no timer. stopSpinning ends it by
 * clearing the flag and resetting the angle.
 */
package com.lannotix.sbcapp.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading wheel: a quarter arc that turns while spinning, with a short text in its centre.
 */
public class ProgressWheel extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private String text = "";
    private boolean spinning = false;
    private int startAngle = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width and text size are given in dp and scaled by density to pixels.
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4 * density);
        arcPaint.setColor(Color.parseColor("#FF1E88E5"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        startAngle = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = arcPaint.getStrokeWidth();
        // Inset by the stroke width so the stroke stays inside the view's bounds.
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The -90 puts angle 0 at the top, and the arc sweeps a quarter turn clockwise from there.
        canvas.drawArc(arcBounds, startAngle - 90, 90, false, arcPaint);
        // ascent is negative, so this baseline centres the text: with height 100, ascent -13 and
        // descent 3 it is 55, and the text spans 42 to 58 around the centre at 50.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
        if (spinning) {
            // At 8 degrees per frame, a full turn takes 45 frames.
            startAngle = (startAngle + 8) % 360;
            postInvalidateOnAnimation();
        }
    }
}
