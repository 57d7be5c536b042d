/*
 * Paints into whatever bounds its owner sets with setBounds. draw reads getBounds every time, so
 * moving the window needs only new bounds and a redraw. Pixel sizes are fixed once at construction
 * from the display density. The reported handle size is the full 24 dp, while the painted corner
 * squares are a third of it.
 */
package overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The crop frame drawn over CropImageView inside its bounds: a border, grid lines at the thirds
 * and a square handle in each corner.
 */
public class CropOverlay extends Drawable {
    private static final int HANDLE_DP = 24;
    private final int handleSize;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropOverlay(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 24 dp to pixels, rounded to the nearest: at density 2.0, 24*2+0.5 = 48.5 gives
        // 48 px; at 1.5, 36.5 gives 36 px.
        handleSize = (int) (HANDLE_DP * density + 0.5f);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        // The 2 dp stroke width is kept as an unrounded float.
        linePaint.setStrokeWidth(2 * density);
        handlePaint.setColor(Color.WHITE);
    }

    public int getHandleWidth() {
        return handleSize;
    }

    public int getHandleHeight() {
        return handleSize;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        canvas.drawRect(r, linePaint);
        // i = 1 and 2 give the lines at one and two thirds: bounds with left 0 and width 300 put
        // the vertical lines at x 100 and 200.
        for (int i = 1; i < 3; i++) {
            float x = r.left + r.width() * i / 3f;
            float y = r.top + r.height() * i / 3f;
            canvas.drawLine(x, r.top, x, r.bottom, linePaint);
            canvas.drawLine(r.left, y, r.right, y, linePaint);
        }
        // Each corner square is a third of the handle size, e.g. 16 px for 48, and sits flush
        // inside one corner of the bounds.
        int s = handleSize / 3;
        canvas.drawRect(r.left, r.top, r.left + s, r.top + s, handlePaint);
        canvas.drawRect(r.right - s, r.top, r.right, r.top + s, handlePaint);
        canvas.drawRect(r.left, r.bottom - s, r.left + s, r.bottom, handlePaint);
        canvas.drawRect(r.right - s, r.bottom - s, r.right, r.bottom, handlePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Both paints take the alpha, so lines and handles fade together; the colour filter below
        // works the same way.
        linePaint.setAlpha(alpha);
        handlePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        linePaint.setColorFilter(colorFilter);
        handlePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always translucent, because only lines and small squares are painted and the rest of the
        // bounds stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
