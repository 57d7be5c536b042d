/*
 * Draws a gray ring and, over it, a primary-colored arc that starts at the top and sweeps
 * clockwise in proportion to the current progress. setCurrentProgress posts the value to
 * progressHandler, whose handleMessage turns it into sweepAngle and invalidates. That update runs
 * on the thread whose Looper the handler was created with. onMeasure makes the view a square of
 * the smaller measured side, and both shapes are placed from its radius.
 */
package com.evsalor.basecomponent.customcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.evsalor.basecomponent.R;

/**
 * Customized view to show progress as an arc.
 */
public class ImageProgressView extends View {

    private float viewWidth, viewHeight;

    private Paint circlePaint;
    private Paint arcPaint;

    private float radius;  // circle radius
    private RectF arcRect; //the rectangle of the circle
    private int size;

    private Bitmap icon;

    private float startAngle = 0;
    private float maxAngle = 360;
    int maxProgress = 100;
    /**
     * Degrees per progress unit: 360 / 100 = 3.6 by default, so progress 50 draws a 180-degree
     * arc.
     */
    float anglePerUnit = 360f / maxProgress;
    float sweepAngle = 0;

    private String text = "测试";
    boolean visible = true;

    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (this) {
                sweepAngle = msg.arg1 * anglePerUnit;

                // Progress above the maximum is capped at a full circle.
                if (sweepAngle >= 360) { sweepAngle = 360;}
                invalidate();
            }
        }
    };

    private boolean running = false;


    public ImageProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadIcon();
    }

    private void drawBackgroundCircle(Canvas canvas) {
        circlePaint = new Paint();
        circlePaint.setStrokeWidth(10);//画笔宽度
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);//空心
        circlePaint.setColor(Color.parseColor("#dddddd"));
        // Centered at (radius, radius) and inset 50 px, matching the arc's box.
        canvas.drawCircle(radius, radius, radius - 50, circlePaint);
    }

    private void drawForeground(Canvas canvas) {
    }

    private void loadIcon() {
        icon =  BitmapFactory.decodeResource(getResources(), R.drawable.ic_photo_camera_48dp);
    }

    private void drawProgressArc(Canvas canvas) {
        arcPaint = new Paint();//设置画笔
        arcPaint.setStrokeWidth(10);//画笔宽度
        arcPaint.setAntiAlias(true);//抗锯齿
        arcPaint.setStyle(Paint.Style.STROKE);//空心
        arcPaint.setColor(getResources().getColor(R.color.primary));
        // The arc's box runs from 50 to 2 * radius - 50, which is the same circle as the gray
        // ring; -90 starts the arc at the top.
        canvas.drawArc(new RectF(50, 50, 2 * radius - 50, 2 * radius - 50), -90, sweepAngle, false, arcPaint);//画弧
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackgroundCircle(canvas);
        drawForeground(canvas);
        drawProgressArc(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //View的宽和高
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // square side: the smaller of width and height
        size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        arcRect = new RectF(0, 0, size, size);
        radius = size / 2;
        setMeasuredDimension(size,size);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        // Uses maxAngle, so a maximum of 200 gives 1.8 degrees per unit; nothing is redrawn here,
        // so the next setCurrentProgress applies it.
        this.anglePerUnit = maxAngle / maxProgress;
    }

    public void setCurrentProgress(int progress) {
        // what is 2 and arg1 carries the progress; handleMessage reads only arg1.
        progressHandler.obtainMessage(2, progress, 0).sendToTarget();
    }

}
