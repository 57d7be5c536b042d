/*
 * Draws a rectangular zone inside a RelativeLayout parent and lets the user move it by dragging
 * its interior, or resize it by dragging an edge or corner band. On ACTION_DOWN, onTouch records
 * the raw touch point and classifies where inside the view it fell; handleTouch then routes each
 * ACTION_MOVE delta to the matching move or resize method and finishes the gesture on ACTION_UP.
 * Moves and left or top resizes write the shared layoutParams margins directly, while width and
 * height live in viewWidth and viewHeight and only reach the layout when onDraw copies them into
 * layoutParams. getPercentLocation and setPaints convert the rectangle to parent fractions and
 * back from pixel corners.
 */
package com.evsalor.basecomponent.customcomponent.zones;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.evsalor.basecomponent.R;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;

import support.BitmapUtils;
import support.PercentLocation;
import support.PercentPoint;

public class DragRectView extends DragView implements View.OnTouchListener
{

    /**
     * Width in pixels of the touch band along each edge: a touch closer than this to one edge
     * resizes that side, a touch inside two bands picks a corner, and anything else drags.
     */
    private int edgeThreshold = 60;
    private int inset = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int strokeWidth = 3;
    private int lastRawX;
    private int lastRawY;
    private int lastWidth;
    private int lastHeight;
    private int touchLeft;
    private int touchRight;
    private int touchTop;
    private int touchBottom;
    /**
     * Side length in pixels of each corner handle drawn while selected; applyLayoutSize also adds
     * half of it (30) to the final layout size.
     */
    private int handleSize = 60;
    private Bitmap stretchBitmap0, stretchBitmap90;
    private Bitmap handleBitmap, handleBitmap180, handleBitmap90, handleBitmap270;
    private Paint strokePaint;
    private Paint.Style paintStyle;
    private Paint bitmapPaint;

    private Rect cachedRect1, cachedRect2, cachedRect3, cachedRect4;
    private Rect topLeftHandleRect, topRightHandleRect, bottomLeftHandleRect, bottomRightHandleRect;
    private Rect boundsRect;
    private Paint fillPaint = new Paint();
    /**
     * Lower bound in pixels for viewWidth and viewHeight in every resize method, and the fallback
     * size when the first layout reports a zero dimension.
     */
    private int minSize = 200;
    /**
     * Region code chosen on ACTION_DOWN by getTouchDirection and read on each ACTION_MOVE; it is
     * reset to 0 on ACTION_UP, which matches no case, so moves arriving without a fresh touch-down
     * change nothing.
     */
    private int touchDirection;
    private int touchDownX;
    private int touchDownY;
    /**
     * Parent size in pixels, refreshed from the parent whenever one is attached, before moves and
     * resizes clamp against it and before the percent conversions divide by it; it keeps its
     * previous value while the view has no parent.
     */
    protected int parentWidth;
    protected int parentHeight;

    /**
     * Params mutated by the move and resize methods and by onDraw; first taken from the view in
     * the one-shot global layout listener, or replaced outright in setPaints.
     */
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Size snapshot taken on ACTION_DOWN so ACTION_UP can tell whether the resize changed either
     * side by more than 5 pixels.
     */
    private int startHeight;

    private int startWidth;

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation, e.g. 150.6 becomes 151; the
     * layout only picks the value up on the next onDraw.
     */
    public void setHeights(float v)
    {
        viewHeight = (int) (v + 0.5f);
    }

    public void setWidths(float size)
    {
        viewWidth = (int) (size + 0.5f);
    }

    public DragRectView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public DragRectView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Returns a copy of source rotated by angle degrees about its centre, so one handle image
     * yields all four corner orientations; returns null if the new bitmap cannot be allocated.
     */
    private Bitmap rotateBitmap(Bitmap source, int angle)
    {
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, ((float) source.getWidth() / 2), ((float) source.getHeight() / 2));
        Bitmap returnBm = null;

        // 重新绘制Bitmap
        try
        {
            returnBm = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        catch (OutOfMemoryError e)
        {
        }

        return returnBm;
    }

    /**
     * Converts the view's bounds to fractions of the parent size and asks BitmapUtils for the
     * matching crop of the background; for example, left 100 in a 1000 pixel wide parent gives
     * 0.1.
     */
    private Bitmap getBitmap()
    {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null)
        {
            parentWidth = parent.getWidth();
            parentHeight = parent.getHeight();
        }

        float widthProportion = (float) parentWidth;
        float heightProportion = (float) parentHeight;

        float left = (float) getLeft() / widthProportion;
        float right = (float) getRight() / widthProportion;
        float top = (float) getTop() / heightProportion;
        float bottom = (float) getBottom() / heightProportion;
        return BitmapUtils.cropByPercent(left, top, right, bottom);
    }

    /**
     * 手动移动View
     */
    private void moveView(View view, int dx, int dy)
    {
        // Shifts all four sides by the raw finger delta; the checks below then push the box back
        // inside the parent while keeping its width and height, e.g. left -20 with width 300
        // becomes left 0, right 300.
        int left = view.getLeft() + dx;
        int top = view.getTop() + dy;
        int right = view.getRight() + dx;
        int bottom = view.getBottom() + dy;

        if (left < 0)
        {
            left = 0;
            right = left + view.getWidth();
        }

        if (right > parentWidth)
        {
            right = parentWidth;
            left = right - view.getWidth();
        }

        if (top < 0)
        {
            top = 0;
            bottom = top + view.getHeight();
        }

        if (bottom > parentHeight)
        {
            bottom = parentHeight;
            top = bottom - view.getHeight();
        }

        // Clearing the rules first stops alignment or centring rules from overriding the new
        // margins; only left and top carry the position.
        resetRules(layoutParams);
        layoutParams.setMargins(left, top, -1000, -1000);
        setLayoutParams(layoutParams);
    }

    /**
     * 改变指定View的宽度大小
     *
     * @param view 指定View对象
     * @param dx   宽度增量
     */
    private void resizeRight(View view, int dx)
    {
        // Changes only the tracked width; it reaches the layout when onDraw copies viewWidth into
        // the params. A width that would pass the parent's right edge reverts to the current
        // width, and anything under minSize is raised, so width 300 with dx -150 ends at 200.
        int left = view.getLeft();
        int w = view.getWidth();
        viewWidth += dx;
        if (viewWidth > parentWidth - left)
        {
            viewWidth = w;
        }
        if (viewWidth < minSize)
        {
            viewWidth = minSize;
        }
    }

    /**
     * 改变指定View的高度大小
     *
     * @param view 指定View对象
     * @param dy   高度增量
     */
    private void resizeBottom(View view, int dy)
    {
        // Same rule as resizeRight applied vertically: a height overflowing the parent's bottom
        // reverts to the current height, and the result is never below minSize.
        int top = view.getTop();
        int h = view.getHeight();
        viewHeight += dy;
        if (viewHeight > parentHeight - top)
        {
            viewHeight = h;
        }
        if (viewHeight < minSize)
        {
            viewHeight = minSize;
        }
    }

    /**
     * Dragging the left edge by dx changes the width by -dx and moves the left margin by dx, so
     * the right edge stays put. When the width had to be raised to minSize, or the new left would
     * go below 0, the left margin is left unchanged.
     */
    private void resizeLeft(View view, int dx)
    {
        int l, t;
        int right = view.getRight();
        int w = view.getWidth();
        viewWidth -= dx;
        if (right - viewWidth < 0)
        {
            viewWidth = w;
        }
        if (viewWidth < minSize)
        {
            viewWidth = minSize;
            l = view.getLeft();
        }
        else if (view.getLeft() + dx < 0)
        {
            l = view.getLeft();
        }
        else
            l = view.getLeft() + dx;
        t = view.getTop();
        resetRules(layoutParams);
        layoutParams.setMargins(l, t, -1000, -1000);
        setLayoutParams(layoutParams);
    }

    /**
     * Combines the resizeTop and resizeLeft rules so that a single margins update moves the top
     * and left sides together; e.g. dx -10, dy -10 from left 50, top 50 grows both sides by 10 and
     * sets the margins to 40, 40.
     */
    private void resizeTopLeft(View view, int dx, int dy)
    {
        int l, t;
        int bottom = view.getBottom();
        int h = view.getHeight();
        int right = view.getRight();
        int w = view.getWidth();
        int top = view.getTop();
        int left = view.getLeft();

        viewWidth -= dx;
        viewHeight -= dy;
        if (bottom - viewHeight < 0)
        {
            viewHeight = h;
        }
        if (viewHeight < minSize)
        {
            viewHeight = minSize;
            t = view.getTop();
        }
        else if (top + dy < 0)
        {
            t = view.getTop();
        }
        else
            t = view.getTop() + dy;

        if (right - viewWidth < 0)
        {
            viewWidth = w;
        }
        if (viewWidth < minSize)
        {
            viewWidth = minSize;
            l = view.getLeft();
        }
        else if (left + dx < 0)
        {
            l = view.getLeft();
        }
        else
            l = view.getLeft() + dx;
        resetRules(layoutParams);
        layoutParams.setMargins(l, t, -1000, -1000);
        setLayoutParams(layoutParams);
    }

    /**
     * Vertical counterpart of resizeLeft: the height changes by -dy and the top margin follows dy
     * so the bottom stays put, except when the height is raised to minSize or the top would become
     * negative.
     */
    private void resizeTop(View view, int dy)
    {
        int l, t;
        viewHeight -= dy;
        int bottom = view.getBottom();
        int h = view.getHeight();
        if (bottom - viewHeight < 0)
        {
            viewHeight = h;
        }
        if (viewHeight < minSize)
        {
            viewHeight = minSize;
            t = view.getTop();
        }
        else if (view.getTop() + dy < 0)
        {
            t = view.getTop();
        }
        else
            t = view.getTop() + dy;
        l = view.getLeft();
        resetRules(layoutParams);
        layoutParams.setMargins(l, t, -1000, -1000);
        setLayoutParams(layoutParams);
    }

    /**
     * 获取触摸的方位
     */
    private int getTouchDirection(View view, int x, int y)
    {
        // x and y are relative to the view, so right - left is its width and width - x is the
        // distance to the right edge.
        int left = view.getLeft();
        int right = view.getRight();
        int bottom = view.getBottom();
        int top = view.getTop();
        // Corners are tested before edges so a touch inside two bands counts as a corner; e.g. in
        // a 300 by 300 view, x 280 and y 20 are both 20 from an edge, under 60, so the result is
        // 24. A touch outside every band returns 37, a plain drag.
        if (x < edgeThreshold && y < edgeThreshold)
        {
            return 23; // 左上角
        }
        if (y < edgeThreshold && (right - left - x) < edgeThreshold)
        {// 右上角
            return 24;
        }
        if (x < edgeThreshold && (bottom - top - y) < edgeThreshold)
        {// 左下角
            return 25;
        }
        if ((right - left - x) < edgeThreshold && (bottom - top - y) < edgeThreshold)
        {// 右下角
            return 32;
        }
        if (x < edgeThreshold)
        {// 左边
            return 34;
        }
        if (y < edgeThreshold)
        {// 上边
            return 33;
        }
        if ((right - left - x) < edgeThreshold)
        {// 右边
            return 36;
        }
        if ((bottom - top - y) < edgeThreshold)
        {// 下边
            return 35;
        }
        return 37;// 拖动
    }

    /**
     * Applies one touch event: ACTION_MOVE computes the raw-coordinate delta since the previous
     * event and dispatches on touchDirection, and ACTION_UP commits the result. Raw screen
     * coordinates keep the delta independent of the view's own movement.
     */
    private void handleTouch(View view, MotionEvent event, int action)
    {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null)
        {
            parentWidth = parent.getWidth();
            parentHeight = parent.getHeight();
        }
        switch (action)
        {
            case MotionEvent.ACTION_MOVE:// 移动
                int curX = (int) event.getRawX();
                int curY = (int) event.getRawY();
                int dx = curX - lastRawX;
                int dy = curY - lastRawY;
                // Corner codes combine two single-side resizes, e.g. 24 resizes the right side and
                // then the top; 23 uses resizeTopLeft so the left and top margins are written in
                // one update.
                switch (touchDirection)
                {
                    case 23:
                        resizeTopLeft(view, dx, dy);
                        break;
                    case 24:
                        resizeRight(view, dx);
                        resizeTop(view, dy);
                        break;
                    case 25:
                        resizeLeft(view, dx);
                        resizeBottom(view, dy);
                        break;
                    case 32:
                        resizeRight(view, dx);
                        resizeBottom(view, dy);
                        break;
                    case 33:
                        resizeTop(view, dy);
                        break;
                    case 34:
                        resizeLeft(view, dx);
                        break;
                    case 35:
                        resizeBottom(view, dy);
                        break;
                    case 36:
                        resizeRight(view, dx);
                        break;
                    case 37:
                        moveView(view, dx, dy);
                        break;
                }
                // Updating the last point after every move makes each delta incremental rather
                // than measured from the touch-down point.
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                break;

            // A drag is committed only if the finger travelled more than 10 pixels on either axis
            // from touch-down, and a resize only if the width or height changed by more than 5
            // pixels, so small taps leave the layout alone.
            case MotionEvent.ACTION_UP:
                lastWidth = viewWidth;
                lastHeight = viewHeight;
                if (touchDirection == 37)
                {
                    if (Math.abs(lastRawX - touchDownX) > 10 || Math.abs(lastRawY - touchDownY) > 10)
                    {
                        snapToPosition(view);
                    }
                }
                else
                {
                    if (Math.abs(lastWidth - startWidth) > 5 || Math.abs(lastHeight - startHeight) > 5)
                    {
                        applyLayoutSize(view);
                    }
                }
                touchDirection = 0;
                break;
        }
    }

    /**
     * 应用最终的View宽高
     */
    private void applyLayoutSize(View view)
    {
        // Reads the view's current params and adds handleSize / 2 to both sides; the next onDraw
        // writes viewWidth and viewHeight into layoutParams again.
        layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = lastWidth + handleSize / 2;
        layoutParams.height = lastHeight + handleSize / 2;

        setHeights(lastHeight);
        setWidths(lastWidth);

        view.setLayoutParams(layoutParams);
    }

    /**
     * 更新手动移动后View的坐标
     */
    private void snapToPosition(View view)
    {
        // Rewrites the margins from the view's current left and top with the rules cleared, so the
        // position reached by moveView is held by margins alone.
        layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int startMarginLeft = view.getLeft();
        int startMarginTop = view.getTop();
        resetRules(layoutParams);
        layoutParams.setMargins(startMarginLeft, startMarginTop, -1000, -1000);
        setLayoutParams(layoutParams);
    }

    /**
     * 初始化View
     */
    private void initView()
    {
        // The view handles its own touches through onTouch.
        setOnTouchListener(this);

        strokePaint = new Paint();
        paintStyle = Paint.Style.STROKE;
        strokePaint.setColor(getResources().getColor(R.color.box_select));
        strokePaint.setAntiAlias(true);

        // SRC_IN keeps the drawn bitmap only where the layer already has pixels, so in onDraw the
        // blurred background is limited to the rectangle painted before it.
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(false);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        bitmapPaint.setXfermode(xfermode);

        // One-shot listener: after the first layout it records the real size, falls back to
        // minSize on both sides if either is zero, takes the layout params that the touch and draw
        // code mutate, and removes itself so later layouts do not reset the size.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                viewWidth = getWidth();
                viewHeight = getHeight();
                if (viewWidth == 0 || viewHeight == 0)
                {
                    viewWidth = minSize;
                    viewHeight = minSize;
                }
                layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                invalidate();
                ViewTreeObserver obs = getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);

            }
        });
        // The images are decoded once; the three rotated copies plus the original give the four
        // corner orientations drawn in onDraw.
        stretchBitmap0 = BitmapFactory.decodeResource(getResources(), R.drawable.stretch_0);
        stretchBitmap90 = BitmapFactory.decodeResource(getResources(), R.drawable.stretch_90);
        handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.right_angle2);
        handleBitmap90 = rotateBitmap(handleBitmap, 90);
        handleBitmap180 = rotateBitmap(handleBitmap, 180);
        handleBitmap270 = rotateBitmap(handleBitmap, 270);

        cachedRect1 = new Rect();
        cachedRect3 = new Rect();
        cachedRect2 = new Rect();
        cachedRect4 = new Rect();
        topLeftHandleRect = new Rect();
        topRightHandleRect = new Rect();
        bottomLeftHandleRect = new Rect();
        bottomRightHandleRect = new Rect();
        boundsRect = new Rect();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.log("DragRectView", "getDirection w:" + w + " h:" + h + " oldw:" + oldw + " oldh:" + oldh);
    }

    /**
     * Draws the frame and the fill in colours that depend on selection. When unselected it works
     * in an off-screen layer so the blurred background crop can be composited into the rectangle;
     * when selected it draws the four corner handles instead.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (isSelected())
        {
            strokePaint.setColor(getResources().getColor(R.color.box_select));
            fillPaint.setColor(getResources().getColor(R.color.box_select_fill));
        }
        else
        {
            strokePaint.setColor(getResources().getColor(R.color.box));
            fillPaint.setColor(getResources().getColor(R.color.box_fill));
        }
        int layerId = 0;
        if (!isSelected())
        {
            // The layer spans viewWidth by viewHeight; layerId stays 0 when selected, and
            // restoreToCount is only called on the unselected path that saved the layer.
            layerId = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
        }
        strokePaint.setStyle(paintStyle);
        strokePaint.setStrokeWidth(strokeWidth);
        boundsRect.set(inset, inset, viewWidth - inset, viewHeight - inset);
        canvas.drawRect(boundsRect, strokePaint);

        //填充矩形区域
        fillPaint.setStrokeWidth(4);
        fillPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(inset,inset,viewWidth - inset,viewHeight - inset,fillPaint);


        //未选中时叠加处理后的背景图
        if (!isSelected())
        {
            // The crop covers the same fraction of the background as the view covers of its
            // parent; it is scaled to the current view size, blurred with the argument 24, drawn,
            // and the blurred copy is recycled right after drawing.
            Bitmap map = getBitmap();
            if (map != null)
            {
                map = Bitmap.createScaledBitmap(map, getWidth(), getHeight(), false);
                Bitmap src = BitmapUtils.blur(getContext(), map, 24);
                canvas.drawBitmap(src, 0, 0, bitmapPaint);
                src.recycle();
                System.gc();
            }
            canvas.restoreToCount(layerId);
        }
        // Every draw pushes viewWidth and viewHeight into the layout params; this is how the
        // resize methods, which only change those fields, take visible effect.
        layoutParams.width = viewWidth;
        layoutParams.height = viewHeight;
        setLayoutParams(layoutParams);
        if (isSelected())
        {
            // Each handle is a handleSize square flush with a corner, e.g. with width 300 and
            // handleSize 60 the top-right one spans x 240 to 300.
            topLeftHandleRect.set(inset, inset, handleSize + inset, handleSize + inset);
            canvas.drawBitmap(handleBitmap90, null, topLeftHandleRect, strokePaint);
            topRightHandleRect.set(getWidth() - handleSize - inset, inset, getWidth() - inset, handleSize + inset);
            canvas.drawBitmap(handleBitmap180, null, topRightHandleRect, strokePaint);
            bottomLeftHandleRect.set(inset, getHeight() - handleSize - inset, handleSize + inset, getHeight() - inset);
            canvas.drawBitmap(handleBitmap, null, bottomLeftHandleRect, strokePaint);
            bottomRightHandleRect.set(getWidth() - handleSize - inset, getHeight() - handleSize - inset, getWidth() - inset, getHeight() - inset);
            canvas.drawBitmap(handleBitmap270, null, bottomRightHandleRect, strokePaint);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Keeps the parent from intercepting the rest of the gesture, so it cannot take over
        // partway through a move or resize.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        int action = event.getAction();
        // The listener is notified on every event of the gesture, not only on touch-down.
        if (touchListener != null)
        {
            touchListener.onClick(v);
        }
        // Touch-down fixes the start point for the movement threshold and the incremental deltas,
        // snapshots the size, and chooses the edge, corner or drag mode for the rest of the
        // gesture.
        if (action == MotionEvent.ACTION_DOWN)
        {
            touchLeft = v.getLeft();
            touchRight = v.getRight();
            touchTop = v.getTop();
            touchBottom = v.getBottom();
            touchDownX = (int) event.getRawX();
            touchDownY = (int) event.getRawY();
            lastRawX = touchDownX;
            lastRawY = touchDownY;
            startWidth = viewWidth;
            startHeight = viewHeight;
            touchDirection = getTouchDirection(v, (int) event.getX(), (int) event.getY());
            Logger.log("DragRectView", "getDirection :" + touchDirection);
        }
        handleTouch(v, event, action);
        // Redrawing after each event lets onDraw apply the updated size.
        invalidate();
        return false;
    }

    /**
     * 由于父容器为相对布局，这里用到了多个属性，所以有必要定义此函数。在使用的时候不直接使对象.addRule()，而是
     * 对象.resetRules();对象.addRule(),这样就能保证我们新添加的规则没有被之前的规则干扰
     */
    public void resetRules(RelativeLayout.LayoutParams params)
    {
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
    }

    /**
     * The four corner getters return parent-relative pixel corners pulled inward by inset, which
     * is 0 here, so they match the view bounds.
     */
    public int[] getLeftTopLocation()
    {
        int x = getLeft() + inset;
        int y = getTop() + inset;
        Logger.log("DragRectView", "getLeftTopLocation: " + x + " " + y);
        return new int[] { x, y };
    }

    public int[] getRightTopLocation()
    {
        int x = getLeft() + getWidth() - inset;
        int y = getTop() + inset;
        Logger.log("DragRectView", "getRightTopLocation: " + x + " " + y);
        return new int[] { x, y };
    }

    public int[] getLeftBottomLocation()
    {
        int x = getLeft() + inset;
        int y = getTop() + getHeight() - inset;
        Logger.log("DragRectView", "getLeftBottomLocation: " + x + " " + y);
        return new int[] { x, y };
    }

    public int[] getRightBottomLocation()
    {
        int x = getLeft() + getWidth() - inset;
        int y = getTop() + getHeight() - inset;
        Logger.log("DragRectView", "getRightBottomLocation: " + x + " " + y);
        return new int[] { x, y };
    }

    public String getLocation()
    {
        int left = getLeft();
        int right = getRight();
        int top = getTop();
        int bottom = getBottom();
        int width = getWidth();
        int height = getHeight();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null)
        {
            parentWidth = parent.getWidth();
            parentHeight = parent.getHeight();
        }
        // getTag() must hold an Integer, since it is cast and unboxed into the description.
        String locationDes = "tag:" + ((Integer) getTag()).intValue() + "left:" + left + " right:" + right + " top:" + top + " bottom:" + bottom + " width:" + width + " height:" + height;
        Logger.log("DragRectView", locationDes);
        return locationDes;
    }

    /**
     * Returns the corners in clockwise order from top-left, as fractions of the parent size; e.g.
     * a view at left 100 with width 200 in a 1000 pixel wide parent gives x values 0.1 and 0.3.
     */
    @Override
    public PercentLocation getPercentLocation()
    {
        List<PercentPoint> list = new ArrayList<PercentPoint>();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null)
        {
            parentWidth = parent.getWidth();
            parentHeight = parent.getHeight();
        }
        Logger.log("DragRectView", "getPercentLocation mParentWidth:" + parentWidth + " mParentHeight:" + parentHeight);
        float parentWidthPercent = (float) parentWidth;
        float parentHeightPercent = (float) parentHeight;
        int[] leftTop = getLeftTopLocation();
        list.add(new PercentPoint((float) leftTop[0] / parentWidthPercent, (float) leftTop[1] / parentHeightPercent));
        int[] rightTop = getRightTopLocation();
        list.add(new PercentPoint((float) rightTop[0] / parentWidthPercent, (float) rightTop[1] / parentHeightPercent));
        int[] rightBottom = getRightBottomLocation();
        list.add(new PercentPoint((float) rightBottom[0] / parentWidthPercent, (float) rightBottom[1] / parentHeightPercent));
        int[] leftBottom = getLeftBottomLocation();
        list.add(new PercentPoint((float) leftBottom[0] / parentWidthPercent, (float) leftBottom[1] / parentHeightPercent));
        for (PercentPoint point : list)
        {
            Logger.log("DragRectView", point.toString());
        }
        return new PercentLocation(list, 0);
    }

    /**
     * Places the view from pixel corners in the same clockwise order that getPercentLocation uses:
     * index 0 is top-left, index 2 is bottom-right, and indices 1 and 3 are not read. For example,
     * (100, 50) and (400, 250) give a 300 by 200 view at margins 100, 50.
     */
    @Override
    public void setPaints(List<float[]> list)
    {
        int left = (int) (list.get(0)[0] - inset);
        int top = (int) (list.get(0)[1] - inset);
        int right = (int) (list.get(2)[0] + inset);
        int bottom = (int) (list.get(2)[1] + inset);
        int width = right-left;
        int height = bottom - top;
        // Fresh params carry no rules, and updating viewWidth and viewHeight afterwards keeps the
        // next onDraw from writing an older size back.
        layoutParams = new RelativeLayout.LayoutParams(
                width, height);
        layoutParams.setMargins(left,top,0,0);
        setLayoutParams(layoutParams);
        viewWidth = width;
        viewHeight = height;
    }

}
