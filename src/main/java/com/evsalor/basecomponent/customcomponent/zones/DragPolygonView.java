/*
 * Interactive Android view that lets the user tap to place polygon vertices and closes the shape
 * when the first vertex is tapped again with at least three vertices placed. Once closed, the user
 * can drag one vertex or the whole shape inside the parent RelativeLayout. Vertices are kept
 * relative to the view's top-left corner. After each shape change they are shifted into parent
 * coordinates, and updateViewBounds shrinks the view to their bounding box through margins and
 * size, then rebases them. onTouch drives every interaction, and getPercentLocation reports the
 * vertices as fractions of the parent's size.
 */
package com.evsalor.basecomponent.customcomponent.zones;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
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
import support.OnCreateListener;
import support.OnViewClickListener;
import support.PercentPoint;
import support.PercentLocation;

public class DragPolygonView extends DragView implements View.OnTouchListener {
    private float viewWidth;
    private float viewHeight;
    /**
     * Half-side of the square hit box, in pixels: a touch within 70 px of a vertex on both axes
     * counts as hitting it.
     */
    private int hitRadius = 70;
    /**
     * Outline width for the path; vertex dots are drawn first with width 20, then the paint is
     * switched to this value.
     */
    private int strokeWidth = 3;

    /**
     * Each entry is {x, y}, normally relative to the view's top-left corner; entries are replaced
     * with new arrays rather than edited in place.
     */
    private List<float[]> points = new ArrayList<>();
    private Paint strokePaint = new Paint();
    private Paint fillPaint = new Paint();
    private Paint filterPaint;
    private int selectedIndex = -1; // 选中的控制点索引，<0时，未选中
    /**
     * 17 while dragging a vertex, 18 while dragging the whole view, 0 after the finger lifts.
     */
    private int touchMode;
    /**
     * Once true, taps stop adding vertices and drags are allowed; ACTION_MOVE does nothing while
     * this is false.
     */
    private boolean closed = false;

    /**
     * Captured on the first global layout pass; updateViewBounds does nothing while it is still
     * null.
     */
    private RelativeLayout.LayoutParams layoutParams;


    private int offset = 0; // 允许滑动超出边界的范围
    /**
     * Current bounds in parent coordinates: reloaded from getLeft()/getTop() etc. on ACTION_DOWN,
     * then accumulated and clamped by moveView.
     */
    private int viewLeft, viewRight, viewTop, viewBottom;
    private int parentWidth, parentHeight;
    /**
     * downX/downY hold the position of every event, not only the down event; clickX/clickY keep
     * the down position for click detection.
     */
    private float downX, downY, upX, upY, clickX, clickY;
    /**
     * Screen coordinates of the previous event; raw values keep the deltas steady even though the
     * view itself moves under the finger.
     */
    private int lastRawX, lastRawY;

    private OnCreateListener onCreateListener;
    private long downTime;

    public DragPolygonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragPolygonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setBackground(getResources().getDrawable(R.drawable.bg_view_select2));
        setOnTouchListener(this);
        //注意要在layout完成的时候获取view的实际大小
        ViewTreeObserver vto = getViewTreeObserver();
        // Layout params and real sizes exist only after layout, so this runs once, applies bounds
        // for any points set earlier through setPaints, then removes itself so later layouts do
        // not re-run it.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                updateViewBounds();
                invalidate();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // SRC_IN keeps the drawn bitmap only where the layer already has pixels, so the blur in
        // onDraw is clipped to the polygon's outline and fill.
        filterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        filterPaint.setFilterBitmap(false);    //位图过滤操作
        filterPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }


    /**
     * Shifts every vertex by the same delta; updateViewBounds passes (-left, -top) to rebase
     * vertices onto the new view origin.
     */
    private void translatePoints(float dx, float dy) {
        for (int i = 0; i < points.size(); i++) {
            float[] pos = points.get(i);
            float x = pos[0];
            float y = pos[1];
            points.set(i, new float[]{x + dx, y + dy});
        }
    }

    /**
     * Moves one vertex by a delta and rejects each axis separately if the vertex would leave the
     * parent; e.g. view left 100, x 50, dx -160 gives real x -10, so x stays 50 while y may still
     * move.
     */
    private void movePoint(int index, float dx, float dy) {
        int left = getLeft();
        int right = getRight();
        int top = getTop();
        int bottom = getBottom();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parentWidth = parent.getWidth();
            parentHeight = parent.getHeight();
        }
        float[] pos = points.get(index);
        float newX = pos[0] + dx;
        float newY = pos[1] + dy;
        //防止点超出view不显示
        float realX = left + newX;
        if (realX < 0 || realX > parentWidth) {
            newX = pos[0];
        }

        float realY = top + newY;
        if (realY < 0 || realY > parentHeight) {
            newY = pos[1];
        }
        points.set(index, new float[]{newX, newY});
    }

    /**
     * 移动view,控制点和view一起移动
     */
    private void moveView(float dx, float dy) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parentWidth = parent.getWidth();
            parentHeight = parent.getHeight();
        }
        // Each edge is clamped to the parent extended by offset, and the opposite edge is
        // recomputed from the current width. e.g. in a 1000 px parent a 200 px view pushed to
        // right 1050 ends at 800..1000.
        viewLeft += dx;
        viewRight += dx;
        viewTop += dy;
        viewBottom += dy;

        if (viewLeft < -offset) {
            viewLeft = -offset;
            viewRight = viewLeft + getWidth();
        }

        if (viewRight > parentWidth + offset) {
            viewRight = parentWidth + offset;
            viewLeft = viewRight - getWidth();
        }

        if (viewTop < -offset) {
            viewTop = -offset;
            viewBottom = viewTop + getHeight();
        }

        if (viewBottom > parentHeight + offset) {
            viewBottom = parentHeight + offset;
            viewTop = viewBottom - getHeight();
        }

        // Position is carried only by the left/top margins and an explicit size, so alignment
        // rules are cleared first; vertices stay untouched because they are view-relative and move
        // with the view.
        int width = viewRight - viewLeft;
        int height = viewBottom - viewTop;
        clearLayoutRules(layoutParams);
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.setMargins(viewLeft, viewTop, -1000, -1000);
        setLayoutParams(layoutParams);
        invalidate();
    }

    /**
     * Draws the prompt centred in the view inset by 10 px; onDraw calls it only while no vertex
     * exists.
     */
    private void drawHint(Canvas canvas){

        Rect rect = new Rect(10, 10, getWidth()- 10, getHeight() - 10);
        Paint mTextPaint = new Paint();
        mTextPaint.setColor(getResources().getColor(R.color.box));
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.second_title_size));
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        //baseline这个值可以用于控制文字的垂直偏移量
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float top = fm.top;
        float bottom = fm.bottom;
        //baseline水平方向不偏移，垂直方向向下偏移(bottom - top)的一半
        int baseline = (int) (rect.centerY() - top / 2 - bottom / 2);
        //文字使用文本框的中心位置
        canvas.drawText("请点击屏幕绘制多边形,点击第一个点完成闭合", rect.centerX(), baseline, mTextPaint);
    }

    /**
     * Returns the first vertex in insertion order whose square hit box holds the point, or -1;
     * handleSingleClick relies on index 0 to detect closing.
     */
    private int findPointIndex(float x, float y) {
        if (points.size() == 0) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < points.size(); i++) {
            float[] pos = points.get(i);
            float posX = pos[0];
            float posY = pos[1];
            if (Math.abs(x - posX) <= hitRadius && Math.abs(y - posY) <= hitRadius) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Adds the view's current left/top to every vertex, turning them into parent coordinates;
     * updateViewBounds must follow to rebase them, otherwise they would be drawn offset.
     */
    private void translatePointsToParent(){
        int left = getLeft();
        int right = getRight();
        int top = getTop();
        int bottom = (getBottom());
        for (int i = 0; i < points.size(); i++) {
            float[] pos = points.get(i);
            float x = pos[0];
            float y = pos[1];
            points.set(i, new float[]{x + left, y + top});
        }
    }

    /**
     * Turns the view's bounds into fractions of the parent size for BitmapUtils.getRegionBitmap;
     * e.g. left 200 in a 1000 px wide parent gives 0.2.
     */
    private Bitmap getBitmap() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parentWidth = parent.getWidth();
            parentHeight = parent.getHeight();
        }

        float parentW = parentWidth;//获取截图的父容器总长
        float parentH = parentHeight;//获取截图的父容器的总高
        float leftFactor = (float) getLeft() / parentW;
        float rightFactor = (float) getRight() / parentW;
        float topFactor = (float) getTop() / parentH;
        float bottomFactor = (float) getBottom() / parentH;
        return BitmapUtils.getRegionBitmap(leftFactor, topFactor, rightFactor, bottomFactor);
    }


    /**
     * Starts from the first vertex's x, so a non-empty list always yields an index; with <=, ties
     * resolve to the last matching vertex.
     */
    private int getFarLeftIndex() {
        if (points.size() == 0) {
            return -1;
        }
        int leftIndex = -1;
        float minX = points.get(0)[0];
        for (int i = 0; i < points.size(); i++) {
            float[] pos = points.get(i);
            if (pos[0] <= minX) {
                leftIndex = i;
                minX = pos[0];
            }
        }
        return leftIndex;
    }

    /**
     * Same scan as getFarLeftIndex on y: the vertex with the smallest y, last one on ties.
     */
    private int getFarTopIndex() {
        if (points.size() == 0) {
            return -1;
        }
        int topIndex = -1;
        float minY = points.get(0)[1];
        for (int i = 0; i < points.size(); i++) {
            float[] pos = points.get(i);
            if (pos[1] <= minY) {
                topIndex = i;
                minY = pos[1];
            }
        }
        return topIndex;
    }

    /**
     * Vertex with the largest x, last one on ties.
     */
    private int getFarRightIndex() {
        if (points.size() == 0) {
            return -1;
        }
        int rightIndex = -1;
        float maxX = points.get(0)[0];
        for (int i = 0; i < points.size(); i++) {
            float[] pos = points.get(i);
            if (pos[0] >= maxX) {
                rightIndex = i;
                maxX = pos[0];
            }
        }
        return rightIndex;
    }

    /**
     * Vertex with the largest y, last one on ties.
     */
    private int getFarBottomIndex() {
        if (points.size() == 0) {
            return -1;
        }
        int bottomIndex = -1;
        float maxY = points.get(0)[1];
        for (int i = 0; i < points.size(); i++) {
            float[] pos = points.get(i);
            if (pos[1] >= maxY) {
                bottomIndex = i;
                maxY = pos[1];
            }
        }
        return bottomIndex;
    }

    /**
     * 按控制点的最边缘位置重新设置view的布局
     */
    private void updateViewBounds(){
        // Treats the vertices as parent coordinates. e.g. (300,200), (500,250), (350,400) give
        // margins 300/200 and size 200x200, and the vertices become (0,0), (200,50), (50,200).
        if (points.size() > 0 && layoutParams != null) {
            int leftIndex = getFarLeftIndex();
            int rightIndex = getFarRightIndex();
            int topIndex = getFarTopIndex();
            int bottomIndex = getFarBottomIndex();
            float left = points.get(leftIndex)[0];
            float right = points.get(rightIndex)[0];
            float top = points.get(topIndex)[1];
            // bottom is truncated to int before the height is computed.
            float bottom = (int) points.get(bottomIndex)[1];

            translatePoints(-left, -top);
            Logger.log("DragPolygonView", "resetViewLayout leftIndex:" + leftIndex + " rightIndex:" + rightIndex + " topIndex:" + topIndex + " bottomIndex:" + bottomIndex);
            Logger.log("DragPolygonView", "resetViewLayout left:" + left + " top:" + top + " right:" + right + " bottom:" + bottom);
            // 重置布局参数
            clearLayoutRules(layoutParams);
            layoutParams.width = (int) (right - left);
            layoutParams.height = (int) (bottom - top);
            layoutParams.setMargins((int) left, (int) top, -1000, -1000);
            setLayoutParams(layoutParams);
            viewLeft =  (int) left;
            viewRight = (int) right;
            viewTop = (int) top;
            viewBottom = (int) bottom;
            invalidate();
        }
    }

    /**
     * A rule value of 0 removes that rule; only these six rules are cleared.
     */
    public void clearLayoutRules(RelativeLayout.LayoutParams layoutParams) {
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
    }

    //--------------------------------公有方法-----------------------------------------//

    @Override
    public PercentLocation getPercentLocation() {
        // Returns null under three vertices. Otherwise each vertex is shifted by the view's
        // left/top into parent coordinates and divided by the parent size; e.g. left 100, x 50,
        // parent width 1000 gives 0.15.
        List<PercentPoint> result = new ArrayList<>();
        ViewGroup parent = (ViewGroup)getParent();
        if (parent != null) {
            parentWidth = parent.getWidth();
            parentHeight = parent.getHeight();
        }
        Logger.log("DragPolygonView","getPercentLocation mParentWidth:" + parentWidth + " mParentHeight:" + parentHeight);

        float w = parentWidth;
        float h = parentHeight;
        if (points.size() < 3) {
            return null;
        }
        int offsetLeft = getLeft();
        int offsetTop = getTop();

        List<float[]> newPoints = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            float[] point = points.get(i);
            newPoints.add(new float[]{point[0] + offsetLeft, point[1] + offsetTop});
        }

        for (int i = 0; i < newPoints.size(); i++) {
            float[] point = newPoints.get(i);
            result.add(new PercentPoint(point[0] / w, point[1] / h));
        }
        for (PercentPoint item : result) {
            Logger.log("DragPolygonView", item.toString());
        }
        return new PercentLocation(result, 1);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The hint appears only before the first vertex is placed.
        if(points.size() == 0){
            drawHint(canvas);
        }

        if (isSelected()) {
            strokePaint.setColor(getResources().getColor(R.color.box_select));
            fillPaint.setColor(getResources().getColor(R.color.box_select_fill));
        } else {
            strokePaint.setColor(getResources().getColor(R.color.box));
            fillPaint.setColor(getResources().getColor(R.color.box_fill));
        }
        strokePaint.setStyle(Paint.Style.STROKE);
        // Width 20 applies to the vertex dots drawn in the loop below, before the outline width is
        // set.
        strokePaint.setStrokeWidth(20);

        if (points.size() > 0) {
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                float[] pos = points.get(i);
                if (i == 0) {
                    path.moveTo(pos[0], pos[1]);
                } else {
                    path.lineTo(pos[0], pos[1]);
                }
                if (isSelected()) { //控制点只在选中才绘制
                    canvas.drawPoints(pos, strokePaint);
                }
            }
            // An open shape is drawn as a polyline; closing joins the last vertex back to the
            // first.
            if (closed) {
                path.close();
            }

            int saveLayer = 0;
            // An offscreen layer is needed so SRC_IN composites only against the polygon drawn on
            // it, not against what lies beneath the view.
            if(!isSelected() && closed){
                saveLayer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            }


            //线宽设置 只绘制边沿 和简单的填充
            strokePaint.setStrokeWidth(strokeWidth);
            canvas.drawPath(path, strokePaint);
            if (closed) {
                // The fill is drawn only once closed, so the blur below has the full interior to
                // mask against.
                canvas.drawPath(path, fillPaint);
            }


            if(!isSelected() && closed){

                // The captured parent region is scaled to the view size and blurred with radius
                // 15. Both bitmaps are recycled after drawing. The layer is restored even when no
                // bitmap was returned.
                Bitmap bitmap = getBitmap();
                if(bitmap != null)
                {
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, getWidth(), getHeight(), false);
                    Bitmap blurredBitmap = BitmapUtils.blur(scaledBitmap, 15);
                    canvas.drawBitmap(blurredBitmap, 0, 0,filterPaint);
                    scaledBitmap.recycle();
                    blurredBitmap.recycle();
                    System.gc();
                }
                canvas.restoreToCount(saveLayer);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.log("DragPolygonView", "onSizeChanged w:" + w + " h:" + h + " oldw:" + oldw + " oldh:" + oldh);
        //getHeight()和getWidth()获取的是View原始的长和宽
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    // 17: 拖动控制点, 18: 拖动整个view
    protected int resolveTouchMode(float x, float y) {
        // 17 when the touch lands in a vertex's hit box, otherwise 18; subclasses may override how
        // the mode is picked.
        return findPointIndex(x, y)>=0? 17: 18;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stops the parent from intercepting the gesture so drags reach this view.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        // touchListener from the superclass is notified on every event, each ACTION_MOVE included.
        OnViewClickListener listener = touchListener;
        if (listener != null) {
            listener.onClick(v);
        }
        downX = event.getX();
        downY = event.getY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Logger.log("DragPolygonView","ACTION_DOWN evX:" + downX + " evY:" + downY);
                downTime = System.currentTimeMillis();
                viewLeft = getLeft();
                viewRight = getRight();
                viewTop = getTop();
                viewBottom = getBottom();
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                touchMode = resolveTouchMode(downX, downY);
                selectedIndex = findPointIndex(downX, downY);
                clickX = downX;
                clickY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas come from raw screen positions, because view-relative positions shift as
                // the view moves.
                int moveX = (int) event.getRawX() - lastRawX;
                int moveY = (int) event.getRawY() - lastRawY;
                // Vertex moves go through parent coordinates and back, so the view resizes to fit
                // the new bounding box on every move.
                if (touchMode == 17 && selectedIndex >= 0 && closed) {
                    movePoint(selectedIndex, moveX, moveY);
                    translatePointsToParent();
                    updateViewBounds();
                } else if(touchMode == 18 && closed) {
                    moveView(moveX, moveY);
                }
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                Logger.log("DragPolygonView","ACTION_UP evX:" + downX + " evY:" + downY);
                // upX/upY are the lift position, since downX/downY were just overwritten by this
                // event.
                upX = downX;
                upY = downY;
                // A tap counts when the finger moved under 100 px on each axis and lifted within
                // 200 ms of the down event.
                if (Math.abs(upX - clickX) < 100
                        && Math.abs(upY - clickY) < 100
                        && (System.currentTimeMillis() - downTime) < 200) {
                    handleSingleClick();
                }
                touchMode = 0;
                selectedIndex = -1;
                break;
        }
        // Returning false lets the view's own touch handling still run.
        return false;
    }

    /**
     * No-op once closed. A tap on empty space adds a vertex, and a tap on the first vertex closes
     * the shape if there are at least three. A tap on any other vertex does nothing.
     */
    private void handleSingleClick(){

        if(closed){
            return;
        }
        float evX = clickX;
        float evY = clickY;
        int index = findPointIndex(evX, evY);
        Logger.log("DragPolygonView", "onSingleClick evX:" + evX + " evY:" + evY);

        if (index < 0) {
            points.add(new float[]{evX, evY});
            invalidate();
        } else if (index == 0) {
            if (points.size() < 3) {
                return;
            } else {
                closed = true;
                // Vertices are in view coordinates here, so they go to parent coordinates first
                // and the view shrinks to fit them.
                translatePointsToParent();
                updateViewBounds();
                if (onCreateListener != null) {
                    onCreateListener.onCreated();
                }
            }
        }

    }

    /**
     * Keeps the caller's list as given, treats its points as parent coordinates and marks the
     * shape closed; if layout has not happened yet, the global layout listener applies the bounds
     * later.
     */
    @Override
    public void setPaints(List<float[]> points) {
        this.points = points;
        closed = true;
        updateViewBounds();
    }

    /**
     * Fired only when the user closes the shape by tapping, not by setPaints.
     */
    public void setOnCreateListener(OnCreateListener listener) {
        this.onCreateListener = listener;
    }



}
