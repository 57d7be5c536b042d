/*
 * Shows a picture scaled to fit the view with a movable, resizable crop window, and returns the
 * selected area as a bitmap. setDrawable stores the picture and the crop size in dp and marks the
 * layout as needed. The next onDraw runs updateBounds, which centers the picture and the window,
 * then draws the picture, paints over the area outside the window and lets CropOverlay draw the
 * frame. onTouchEvent picks a handle with getHandleAt on ACTION_DOWN, moves or resizes cropRect on
 * single-finger moves, and shifts it back inside the view with clampCropRect on ACTION_UP.
 */
package com.evsalor.basecomponent.customcomponent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import overlay.CropOverlay;

/**
 * Customized view to crop a picture.
 */
public class CropImageView extends View {
    protected Drawable drawable;
    private int targetWidth;
    private int targetHeight;
    protected Context context;
    protected CropOverlay overlay;
    private float touchX = 0f;
    private float touchY = 0f;

    /**
     * The handle codes share values: top-left and bottom-right are 1, top-right and top are 2, and
     * bottom-left and left are 3, so the switch in onTouchEvent treats each pair alike.
     */
    private final int handleTopLeft = 1;
    private final int handleTopRight = 2;

    private final int handleBottomLeft = 3;
    /**
     * Pointer state is 1 for one finger, 2 after the first multi-pointer event and 3 after later
     * ones; only state 1 moves the crop window.
     */
    private int pointerState = 1;
    private final int handleBottomRight = 1;

    private final int handleTop = 2;
    private final int handleLeft = 3;
    private final int handleRight = 4;

    private final int handleMove = 5;

    private final int handleBottom = 6;
    private final int handleNone = 7;
    public int handle = handleNone;
    protected float aspectRatio = 0;
    protected final float minSize = 5;

    protected final float handleRatio = 0.333333f;
    protected Rect imageRect = new Rect();
    protected Rect drawableRect = new Rect();
    protected Rect cropRect = new Rect();
    /**
     * Set by setDrawable and cleared by updateBounds, so the layout is recomputed only once per
     * new picture.
     */
    protected boolean needsLayout = true;

    private boolean canMove = true;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("NewApi")
    private void init(Context context) {
        this.context = context;
        try {
            // Draws this view on a software layer; any failure is printed and construction
            // continues.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        overlay = new CropOverlay(context);
    }

    protected void clampCropRect() {
        int cropX = cropRect.left;
        int cropY = cropRect.top;
        boolean cropChanged = false;
        // The rect is in the view's own coordinates and is kept inside the view. It is only
        // shifted, never resized. The right and bottom checks run after left and top, so if the
        // rect is larger than the bounds, the right and bottom edges win.
        if (cropRect.left < 0) {
            cropX = 0;
            cropChanged = true;
        }
        if (cropRect.top < 0) {
            cropY = 0;
            cropChanged = true;
        }

        if (cropRect.right > getWidth()) {
            cropX = getWidth() - cropRect.width();
            cropChanged = true;
        }
        if (cropRect.bottom > getHeight()) {
            cropY = getHeight() - cropRect.height();
            cropChanged = true;
        }
        cropRect.offsetTo(cropX, cropY);
        if (cropChanged)
            invalidate();
    }

    protected void updateBounds() {

        if (needsLayout) {

            // onDraw returns before this call when either intrinsic size is 0, so the division is
            // defined.
            aspectRatio = (float) drawable
                    .getIntrinsicWidth()
                    / (float) drawable.getIntrinsicHeight();

            // Determine the scale for the image
            DisplayMetrics matrics = context.getResources().getDisplayMetrics();
            float displayDensity = matrics.density;
            // Example: intrinsic width 200 at density 2 gives 400. That is capped to a view width
            // of 300, and an aspect ratio of 4/3 gives h = 225. A height over the view's is capped
            // the same way, and the width follows it.
            int w = (int) (drawable.getIntrinsicWidth() * displayDensity + 0.5f);
            w = Math.min(getWidth(), w);
            int h = (int) (w / aspectRatio);
            if (h > getHeight()) {
                h = getHeight();
                w = (int) (h * aspectRatio);
            }

            // Set the drawable size
            int x = (getWidth() - w) / 2;
            int y = (getHeight() - h) / 2;

            imageRect.set(x, y, w + x, h + y);
            drawableRect.set(imageRect);

            // Fit the crop window into the view, keeping the target proportions
            int tw = dpToPx(context, targetWidth);
            int th = dpToPx(context, targetHeight);
            // Example: a 300 x 400 view and a 200 x 100 dp crop at density 2 give 400 x 200 px;
            // the width is capped to 300, the height follows as 300 * 100 / 200 = 150, and the
            // window is placed at (0, 125).
            if (tw > getWidth()) {
                tw = getWidth();
                th = tw * targetHeight / targetWidth;
            }
            if (th > getHeight()) {
                th = getHeight();
                tw = th * targetWidth / targetHeight;
            }

            x = (getWidth() - tw) / 2;
            y = (getHeight() - th) / 2;
            cropRect.set(x, y, tw + x, th + y);

            needsLayout = false;
        }

        // These bounds are applied on each call, not only after a new layout, so the drawable and
        // overlay follow the stored rects.
        drawable.setBounds(drawableRect);
        overlay.setBounds(cropRect);
    }

    public int getHandleAt(int x, int y) {
        // Checks handle-sized corner squares in the order top-left, top-right, bottom-left,
        // bottom-right; each square excludes its right and bottom edges. Any other point inside
        // the bounds moves the window.
        if (overlay.getBounds().left <= x
                && x < overlay.getBounds().left
                + overlay.getHandleWidth()
                && overlay.getBounds().top <= y
                && y < overlay.getBounds().top
                + overlay.getHandleHeight()) {
            return handleTopLeft;
        } else if (overlay.getBounds().right
                - overlay.getHandleWidth() <= x
                && x < overlay.getBounds().right
                && overlay.getBounds().top <= y
                && y < overlay.getBounds().top
                + overlay.getHandleHeight()) {
            return handleTopRight;
        } else if (overlay.getBounds().left <= x
                && x < overlay.getBounds().left
                + overlay.getHandleWidth()
                && overlay.getBounds().bottom
                - overlay.getHandleHeight() <= y
                && y < overlay.getBounds().bottom) {
            return handleBottomLeft;
        } else if (overlay.getBounds().right
                - overlay.getHandleWidth() <= x
                && x < overlay.getBounds().right
                && overlay.getBounds().bottom
                - overlay.getHandleHeight() <= y
                && y < overlay.getBounds().bottom) {
            // The bottom-right corner returns handleRight, which the move code applies to the
            // right and bottom edges.
            return handleRight;
        } else if (overlay.getBounds().contains(x, y)) {
            return handleMove;
        }
        // Points outside the overlay return handleBottom, which no case in onTouchEvent handles,
        // so dragging there changes nothing.
        return handleBottom;
    }

    public int dpToPx(Context context, float Dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 + 0.5 = 5.
        return (int) (Dp * density + 0.5f);
    }

    /**
     * The picture to crop and the crop window's size in dp.
     */
    public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
        this.drawable = drawable;
        this.targetWidth = cropWidth;
        this.targetHeight = cropHeight;
        needsLayout = true;
        invalidate();
    }

    public Bitmap getCropImage() {
        // Renders the drawable at its current bounds into a view-sized bitmap, so cropRect, which
        // is in view coordinates, can index it directly.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(),
                getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        this.drawable.draw(canvas);
        Matrix m = new Matrix();
        // updateBounds sets drawableRect equal to imageRect, so s is 1 after it runs.
        float s = (float) imageRect.width() / (float) drawableRect.width();
        m.postScale(s, s);
        // createBitmap throws IllegalArgumentException if the region leaves the source bitmap;
        // clampCropRect on ACTION_UP shifts cropRect back inside the view.
        Bitmap croppedImage = Bitmap.createBitmap(bitmap,
                cropRect.left, cropRect.top, cropRect.width(),
                cropRect.height(), m, true);
        bitmap.recycle();
        return croppedImage;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable == null) {
            return;
        }

        if ((drawable.getIntrinsicWidth() == 0)
                || (drawable.getIntrinsicHeight() == 0)) {
            return;
        }
        updateBounds();

        drawable.draw(canvas);

        canvas.save();
        // The DIFFERENCE clip limits the fill to the area outside cropRect, and save/restore drops
        // that clip so the overlay draws over the whole view.
        canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
        canvas.drawColor(Color.parseColor("#a0000000"));
        canvas.restore();


        overlay.draw(canvas);

    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getPointerCount() > 1) {
            if (pointerState == 1) {
                pointerState = 2;
            } else if (pointerState == 2) {
                pointerState = 3;
            }
        } else {
            //touch one finger
            if (pointerState == 2 || pointerState == 3) {
                // Coming back to one finger re-anchors the touch point, so the next move does not
                // jump by the distance covered during the multi-pointer gesture.
                touchX = event.getX();
                touchY = event.getY();
            }
            pointerState = 1;
        }

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                handle = getHandleAt((int) touchX, (int) touchY);
                // canMove is true only when the press starts inside cropRect, and only the move
                // handle checks it.
                canMove = cropRect.contains((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
                clampCropRect();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerState != 3) {
                    if (pointerState == 1) {
                        // Deltas are taken from the previous event and truncated to whole pixels;
                        // the anchor is reset to the exact position each time, so the dropped
                        // fraction is not carried over.
                        int dx = (int)(event.getX() - touchX);
                        int dy = (int)(event.getY() - touchY);
                        touchX = event.getX();
                        touchY = event.getY();
                        if (dx != 0 || dy != 0) {
                            switch (handle) {
                                case handleMove:
                                    if (canMove) {
                                        cropRect.offset(dx, dy);
                                    }
                                    break;
                                case handleTopLeft:
                                    cropRect.set(
                                            cropRect.left + dx, cropRect.top + dy,
                                            cropRect.right, cropRect.bottom);
                                    break;
                                // Reached for the top-right corner (code 2): the top follows dy
                                // and the right follows dx.
                                case handleTop:
                                    cropRect.set(cropRect.left, cropRect.top + dy,
                                            cropRect.right + dx,
                                            cropRect.bottom);
                                    break;
                                // Reached for the bottom-right corner: the right follows dx and
                                // the bottom follows dy.
                                case handleRight:
                                    cropRect.set(cropRect.left, cropRect.top,
                                            cropRect.right + dx,
                                            cropRect.bottom + dy);
                                    break;
                                // Reached for the bottom-left corner (code 3): the left follows dx
                                // and the bottom follows dy.
                                case handleLeft:
                                    cropRect.set(cropRect.left + dx, cropRect.top,
                                            cropRect.right, cropRect.bottom + dy);
                                    break;
                            }
                            // Swaps edges when a drag carries one past its opposite, keeping left
                            // <= right and top <= bottom.
                            cropRect.sort();

                            invalidate();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // handleNone matches no case, so later moves are ignored until the next
                // ACTION_DOWN picks a handle.
                this.handle = handleNone;
                break;
        }
        return true;
    }
}
