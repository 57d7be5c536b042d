package com.evsalor.basecomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsalor.basecomponent.activitymanager.BaseActivity;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tracking.ActivityTracker;
import updating.UpdateFinisher;

@RunWith(RobolectricTestRunner.class)
public class BaseComponentTest {

    /** Records the circles and arcs a view draws. */
    static class RecordingCanvas extends Canvas {
        final List<Float> circles = new ArrayList<>();
        final List<Float> sweeps = new ArrayList<>();

        RecordingCanvas() {
            super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            circles.add(radius);
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            sweeps.add(sweepAngle);
        }
    }

    @Test
    public void baseActivityIsTrackedAndAFinishedUpdateClosesTheAppOnPause() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        Activity activity = controller.get();
        assertSame(activity, ActivityTracker.getInstance().getCurrentActivity());

        controller.pause().resume();
        assertFalse(activity.isFinishing());

        UpdateFinisher.finish();
        controller.pause();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rippleViewDrawsRingsOnlyWhenAutoRunning() {
        RecordingCanvas still = drawRipple(false);
        assertTrue(still.circles.isEmpty());

        RecordingCanvas running = drawRipple(true);
        // Two rings are configured; the second starts later, so one ring shows in the first frame.
        assertEquals(1, running.circles.size());
    }

    private RecordingCanvas drawRipple(boolean autoRunning) {
        WaterRippleView view = new WaterRippleView(Robolectric.buildActivity(Activity.class).get(),
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.ripple_center_icon, "@drawable/ic_photo_camera_48dp")
                        .addAttribute(R.attr.ripple_auto_running, String.valueOf(autoRunning))
                        .build());
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        return canvas;
    }

    @Test
    public void progressViewSweepsItsArcInProportion() {
        ImageProgressView view = new ImageProgressView(Robolectric.buildActivity(Activity.class).get(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.setMaxProgress(200);
        view.setCurrentProgress(50);
        ShadowLooper.idleMainLooper();
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        assertEquals(90f, canvas.sweeps.get(0), 0.01f);
    }

    @Test
    public void roundProgressDialogShowsAndStaysUntilDismissed() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RoundProgressDialog dialog = new RoundProgressDialog(activity);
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
        List<String> items = new ArrayList<>(Arrays.asList("a", "b"));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new WrapContentGridLayoutManager(activity, 2));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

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
        assertEquals(2, list.getChildCount());
    }
}
