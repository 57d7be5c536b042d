/*
 * Robolectric tests of the shared UI pieces: activity tracking with the update-exit hook, ripple
 * and progress drawing, the crop view's bounds and drag limits, the progress dialog's cancelling,
 * and the grid layout manager facing an adapter that overcounts. The drawing tests swap in
 * RecordingCanvas and assert on recorded radii, centres and sweep angles rather than on pixels.
 */
package com.evsalor.basecomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evsalor.basecomponent.activitymanager.BaseActivity;
import com.evsalor.basecomponent.customcomponent.CropImageView;
import com.evsalor.basecomponent.customcomponent.ImageProgressView;
import com.prinonex.remotecamera.view.RoundProgressDialog;
import com.prinonex.remotecamera.view.WrapContentGridLayoutManager;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tracking.ActivityTracker;
import updating.UpdateFinisher;

@RunWith(RobolectricTestRunner.class)
public class BaseComponentTest {

    /** Records the circles and arcs a view draws. */
    static class RecordingCanvas extends Canvas {
        /**
         * Radii of the drawn circles, in call order.
         */
        final List<Float> circles = new ArrayList<>();
        /**
         * Flat pairs: entries 2k and 2k+1 are the x and y of the k-th circle.
         */
        final List<Float> centres = new ArrayList<>();
        final List<Float> sweeps = new ArrayList<>();
        final List<RectF> arcs = new ArrayList<>();

        RecordingCanvas() {
            // A real 400 × 400 bitmap backs the canvas, so the other draw calls a view makes still
            // have a target.
            super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            // The overridden calls only record; they draw nothing.
            circles.add(radius);
            centres.add(cx);
            centres.add(cy);
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            sweeps.add(sweepAngle);
            arcs.add(oval);
        }
    }

    @Test
    public void baseActivityIsTrackedAndAFinishedUpdateClosesTheAppOnPause() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        Activity activity = controller.get();
        // setup() ran create through resume, and by then the test expects BaseActivity to have
        // registered itself as the current activity.
        assertSame(activity, ActivityTracker.getInstance().getCurrentActivity());

        // A pause with no finished update must leave the activity open.
        controller.pause().resume();
        assertFalse(activity.isFinishing());

        // The next pause consumes this flag, so it does not carry over into other tests.
        UpdateFinisher.finish();
        controller.pause();
        // The test expects this pause to reach ActivityTracker.exit, which calls finish on the
        // activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rippleViewDrawsRingsOnlyWhenAutoRunning() {
        // Not auto-running, so no ring may be drawn.
        RecordingCanvas still = drawRipple(false);
        assertTrue(still.circles.isEmpty());

        RecordingCanvas running = drawRipple(true);
        // Two rings are configured; the second starts later, so one ring shows in the first frame.
        assertEquals(1, running.circles.size());
    }

    @Test
    public void rippleViewWithoutIconIsSizedWhenItsBitmapComesAfterLayout() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // No centre icon, only auto-running, so the view's size has to come from a bitmap set
        // later.
        WaterRippleView view = new WaterRippleView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ripple_auto_running, "true").build());
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // First layout pass, while there is still no bitmap.
        ShadowLooper.idleMainLooper();
        view.setImageBitmap(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        ShadowLooper.idleMainLooper();
        // Setting the 48 px bitmap must trigger a new layout, and the view is expected to grow
        // larger than the bitmap to leave room for the rings.
        assertTrue(view.getWidth() > 48);
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        assertEquals(1, canvas.circles.size());
    }

    /**
     * Builds a view with the camera icon and the given auto-running flag, measures it without size
     * limits and draws it once with no layout pass.
     */
    private RecordingCanvas drawRipple(boolean autoRunning) {
        WaterRippleView view = new WaterRippleView(Robolectric.buildActivity(Activity.class).get(),
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.ripple_center_icon, "@drawable/ic_photo_camera_48dp")
                        .addAttribute(R.attr.ripple_auto_running, String.valueOf(autoRunning))
                        .build());
        // UNSPECIFIED in both directions lets the view pick its own size from the icon.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        return canvas;
    }

    @Test
    public void progressViewSweepsItsArcInProportion() {
        ImageProgressView view = new ImageProgressView(Robolectric.buildActivity(Activity.class).get(), null);
        // a wide slot: the view is the square of its height, and the circle shares the arc's centre
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.setMaxProgress(200);
        // 50 of 200 is a quarter, so the expected sweep is 360 × 50 / 200 = 90 degrees.
        view.setCurrentProgress(50);
        ShadowLooper.idleMainLooper();
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        assertEquals(90f, canvas.sweeps.get(0), 0.01f);
        // The centres list holds the first circle's x then y; both are compared with the centre of
        // the first arc's oval.
        assertEquals(canvas.arcs.get(0).centerX(), canvas.centres.get(0), 0.01f);
        assertEquals(canvas.arcs.get(0).centerY(), canvas.centres.get(1), 0.01f);
    }

    @Test
    public void cropWindowAndPortraitPictureStayInsideAViewBelowItsParentsTop() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout parent = new FrameLayout(activity);
        CropImageView crop = new CropImageView(activity, null);
        // A 400 × 200 view sits 100 px below the parent's top, so confusing parent and view
        // coordinates would shift the rects by 100.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(400, 200);
        params.topMargin = 100;
        parent.addView(crop, params);
        activity.setContentView(parent);
        // A portrait picture twice the view's height, which the view has to scale down to fit.
        crop.setDrawable(new BitmapDrawable(activity.getResources(),
                Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888)), 50, 50);
        ShadowLooper.idleMainLooper();
        crop.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
        Rect picture = ReflectionHelpers.getField(crop, "imageRect");
        // imageRect is read by reflection and, in the view's own coordinates, must lie within its
        // 200 px height.
        assertTrue(picture.top >= 0 && picture.bottom <= 200);

        // This same Rect object is checked after the drag, so the test relies on the view updating
        // it in place.
        Rect window = ReflectionHelpers.getField(crop, "cropRect");
        float x = window.exactCenterX();
        float y = window.exactCenterY();
        // Drags from the window's centre to 300 px lower, well past the view's bottom edge.
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y + 300, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y + 300, 0));
        // The window must stop at the view's bottom edge, and the cropped bitmap's height must
        // equal the window's.
        assertEquals(200, window.bottom);
        assertEquals(window.height(), crop.getCropImage().getHeight());
    }

    @Test
    public void roundProgressDialogShowsAndStaysUntilDismissed() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RoundProgressDialog dialog = new RoundProgressDialog(activity);
        // Even with outside touches set to cancel, a back press must not close the dialog; only
        // dismiss does.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void gridLayoutSurvivesAListThatShrankUnderIt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The backing list has two items while the adapter reports three.
        List<String> items = new ArrayList<>(Arrays.asList("a", "b"));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new WrapContentGridLayoutManager(activity, 2));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            // Binding position 2 would throw from items.get, since the list has only indices 0 and
            // 1.
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(items.get(position));
            }

            @Override
            public int getItemCount() {
                return 3; // one more than the list holds
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        // The test expects layout to complete with the two bindable rows instead of failing on the
        // third.
        assertEquals(2, list.getChildCount());
    }
}
