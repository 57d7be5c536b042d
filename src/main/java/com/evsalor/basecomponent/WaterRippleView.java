/*
 * Draws a center bitmap and, when the auto-running attribute is set, expanding stroke rings around
 * it that fade as they grow. The constructor reads the XML attributes once. onMeasure sizes the
 * view from the bitmap, inner spacing and ring spacing, derives maxRadius and resets the ring
 * radii. onDraw draws the bitmap, advances the rings and schedules the next frame. Without a
 * bitmap, onMeasure keeps the base measurement and onDraw draws nothing.
 */
package com.evsalor.basecomponent;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

public class WaterRippleView extends View {
    private int viewWidth;
    private int viewHeight;
    private Paint ripplePaint;
    /**
     * Current radius of each ring, measured outward from the icon edge plus innerSpacing; a
     * negative value is a ring that has not started yet.
     */
    private int[] rippleRadii;
    private int maxRadius;
    private int rippleCount;
    private int rippleSpacing;
    private int innerSpacing;
    private Bitmap centerBitmap;
    private boolean autoRunning = false;

    public WaterRippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterRippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    private void drawCenterBitmap(Canvas canvas) {
        int cx = (viewWidth - centerBitmap.getWidth()) / 2;
        int cy = (viewHeight - centerBitmap.getHeight()) / 2;
        canvas.drawBitmap(centerBitmap, cx, cy, null);
    }

    private void drawRipples(Canvas canvas) {
        for (int i = 0; i < this.rippleRadii.length; i++) {
            if (rippleRadii[i] >= 0) {
                ripplePaint.setStrokeWidth(4f);
                // Alpha fades linearly with radius: with maxRadius 32, radius 16 gives 255 - 4080
                // / 32 = 255 - 127 = 128.
                ripplePaint.setAlpha(255 - 255 * rippleRadii[i] / maxRadius);
                // Adding half the bitmap width and innerSpacing puts radius 0 just outside the
                // icon.
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, rippleRadii[i] + centerBitmap.getWidth() / 2 + innerSpacing, ripplePaint);
            }
        }

        // Each frame grows every ring by 4 px, and a ring that passes maxRadius restarts at 0, so
        // the initial stagger is kept.
        for (int i = 0; i < rippleRadii.length; i++) {
            rippleRadii[i] += 4;
            if (rippleRadii[i] > maxRadius) {
                rippleRadii[i] = 0;
            }
        }
    }

    private void initRipples() {
        rippleRadii = new int[rippleCount];
        for (int i = 0; i < rippleRadii.length; i++) {
            // Staggers the rings over one cycle: maxRadius 32 and two rings give 0 and -16, so the
            // second ring appears after four frames.
            rippleRadii[i] = -maxRadius / rippleCount * i;
        }
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WaterRippleView);
        int rippleColor = typedArray.getColor(R.styleable.WaterRippleView_ripple_color, ContextCompat.getColor(context, R.color.colorPrimary));
        Drawable centerIcon = typedArray.getDrawable(R.styleable.WaterRippleView_ripple_center_icon);
        // The defaults are two rings, 16 px ring spacing and 10 px inner spacing; the dimension
        // defaults are raw pixels.
        rippleCount = typedArray.getInt(R.styleable.WaterRippleView_ripple_count, 2);
        rippleSpacing = typedArray.getDimensionPixelSize(R.styleable.WaterRippleView_ripple_spacing, 16);
        innerSpacing = typedArray.getDimensionPixelSize(R.styleable.WaterRippleView_ripple_inner_spacing, 10);
        autoRunning = typedArray.getBoolean(R.styleable.WaterRippleView_ripple_auto_running, false);

        typedArray.recycle();

        // Without a center icon the bitmap stays null until setImageBitmap is called
        if (centerIcon != null) {
            // A center icon that is not a BitmapDrawable makes this cast throw ClassCastException.
            centerBitmap = ((BitmapDrawable) centerIcon).getBitmap();
        }

        ripplePaint = new Paint();
        ripplePaint.setAntiAlias(true);
        ripplePaint.setStyle(Paint.Style.STROKE);
        ripplePaint.setColor(rippleColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (centerBitmap == null) return;

        drawCenterBitmap(canvas);
        // The frame loop continues only while autoRunning is true, and it is set only from the XML
        // attribute.
        if (autoRunning) {
            drawRipples(canvas);
            postInvalidateDelayed(70); // 延迟刷新
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (centerBitmap == null) return;
        // Example: a 100 px bitmap, inner spacing 10, two rings and spacing 16 give (50 + 10 + 32)
        // * 2 = 184; if the spec allows 184, maxRadius is (184 - 100) / 2 - 10 = 32.
        int defaultSize = (centerBitmap.getWidth() / 2 + innerSpacing + rippleCount * rippleSpacing) * 2;
        viewWidth = View.resolveSize(defaultSize, widthMeasureSpec);
        viewHeight = View.resolveSize(defaultSize, heightMeasureSpec);
        this.setMeasuredDimension(viewWidth, viewHeight);
        maxRadius = (viewWidth - centerBitmap.getWidth()) / 2 - innerSpacing;
        // Each measure pass resets every ring, so the animation restarts after a layout.
        initRipples();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.centerBitmap = bitmap;
        // Size, maxRadius and rings depend on the bitmap, so the view is measured again.
        requestLayout();
        postInvalidate();
    }

}
