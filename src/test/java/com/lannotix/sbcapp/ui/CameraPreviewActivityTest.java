/*
 * Drives CameraPreviewActivity connected to the simulated camera. setUp resets the camera onto a
 * temporary card, connects, builds the activity up to resumed, and waits for the preview surface
 * to become visible. Tests press buttons through tap, which calls ScreenSupport.pause first. They
 * then read icons by the resource each drawable came from, the resolution label, and the files
 * written to the card. tearDown destroys the activity only if a test has not already done so.
 */
package com.lannotix.sbcapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotix.sbcapp.ExtendComponent.MPreview;
import com.lannotix.sbcapp.Function.CameraFunctionUtils;
import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.SdkApi.CameraProperties;
import com.lannotix.wificam.customer.SimulatedCamera;
import com.prinonex.remotecamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The camera screen, connected to the simulated camera (an EP8). */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File card;
    private ActivityController<CameraPreviewActivity> controller;
    private CameraPreviewActivity activity;

    @Before
    public void setUp() throws Exception {
        card = tmp.newFolder("card");
        ScreenSupport.freshCamera(card);
        ScreenSupport.connect();
        controller = Robolectric.buildActivity(CameraPreviewActivity.class).setup();
        activity = controller.get();
        waitForPreview();
    }

    @After
    public void tearDown() {
        // Tests that destroy the activity themselves are skipped here, so the lifecycle is not
        // driven through destroy a second time.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private void waitForPreview() throws InterruptedException {
        // The preview surface turning visible again is taken as the sign that the preview has
        // restarted after each mode or ratio change.
        ScreenSupport.waitFor(() -> view(R.id.camera_sv).getVisibility() == View.VISIBLE);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void tap(int id) {
        ScreenSupport.pause();
        view(id).performClick();
    }

    private int icon(int id) {
        // getCreatedFromResId gives the resource a drawable was loaded from, so icons compare as
        // plain resource ids.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private String label() {
        return ((TextView) view(R.id.tv_camera_data)).getText().toString();
    }

    private int files(String suffix) {
        // Counts card files by suffix, case-sensitively, so ".JPG" and ".MP4" must match the
        // camera's naming exactly.
        return card.list((dir, name) -> name.endsWith(suffix)).length;
    }

    @Test
    public void preview_showsFramesBatteryAndResolution_leavingDisconnects() throws Exception {
        List<Double> frames = new CopyOnWriteArrayList<>();
        ((MPreview) view(R.id.camera_sv)).addVideoFramePtsChangedListener(frames::add);
        // Two frame timestamps show that the preview is streaming.
        ScreenSupport.waitFor(() -> frames.size() >= 2);
        assertEquals(R.drawable.ic_battery2, icon(R.id.battery));
        SimulatedCamera.setBatteryLevel(25);
        // A battery level of 25 changes the battery icon to ic_battery1.
        ScreenSupport.waitFor(() -> icon(R.id.battery) == R.drawable.ic_battery1);
        assertEquals(CameraFunctionUtils.getInstance().getCurrentVideoResolution(), label());

        controller.pause().stop().destroy();
        // Destroying the screen leaves the camera session without a Wi-Fi connection.
        assertFalse(GlobalInfo.getInstance().getCurrentCamera().getSDKsession().checkWifiConnection());
    }

    @Test
    public void modeButtons_switchShutterAndResolution() throws Exception {
        tap(R.id.camera_ib_camera);
        waitForPreview();
        assertEquals(R.mipmap.capture_icon, icon(R.id.iv_camera_operate));
        // Photo mode shows the capture icon and the photo resolution in the label; video mode puts
        // back the record icon and the video resolution.
        assertEquals(CameraFunctionUtils.getInstance().getCurrentPhotoResolution(), label());

        tap(R.id.camera_ib_video);
        waitForPreview();
        assertEquals(R.mipmap.record_start, icon(R.id.iv_camera_operate));
        assertEquals(CameraFunctionUtils.getInstance().getCurrentVideoResolution(), label());
    }

    @Test
    public void shutterInPhotoMode_capturesAPhoto() throws Exception {
        tap(R.id.camera_ib_camera);
        waitForPreview();
        tap(R.id.iv_camera_operate);
        ScreenSupport.waitFor(() -> activity.getString(R.string.taking_pictures_succ).equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one JPEG lands on the card.
        assertEquals(1, files(".JPG"));
    }

    @Test
    public void shutterInVideoMode_recordsAVideo_alsoInTimeLapse() throws Exception {
        tap(R.id.iv_camera_operate);
        ScreenSupport.waitFor(() -> icon(R.id.iv_camera_operate) == R.mipmap.record_stop);
        ScreenSupport.waitFor(() -> view(R.id.camera_tv_isvideo).getVisibility() == View.VISIBLE);
        // The app ignores a stop within 2 s (wall clock) of the start.
        Thread.sleep(2000);
        tap(R.id.iv_camera_operate);
        ScreenSupport.waitFor(() -> icon(R.id.iv_camera_operate) == R.mipmap.record_start);
        assertEquals(View.GONE, view(R.id.camera_tv_isvideo).getVisibility());
        // The first recording leaves one MP4, and the recording indicator is hidden again.
        assertEquals(1, files(".MP4"));

        // time-lapse is switched on in the settings screen, opened from here
        tap(R.id.setting);
        // The settings screen is built from the intent the preview screen started. The preview is
        // paused as it would be when covered by that screen.
        CameraSettingActivity settings = Robolectric.buildActivity(CameraSettingActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        controller.pause();
        settings.findViewById(R.id.checkbox_time_lapse).performClick();
        settings.finish();
        // Finishing the settings screen leaves time-lapse on, and resuming restarts the preview.
        assertTrue(CameraFunctionUtils.getInstance().isTimeLapseMode());
        controller.resume();
        waitForPreview();

        tap(R.id.iv_camera_operate);
        ScreenSupport.waitFor(() -> icon(R.id.iv_camera_operate) == R.mipmap.record_stop);
        tap(R.id.iv_camera_operate);
        ScreenSupport.waitFor(() -> icon(R.id.iv_camera_operate) == R.mipmap.record_start);
        // The time-lapse recording adds a second MP4.
        assertEquals(2, files(".MP4"));
    }

    @Test
    public void leavingWhileRecording_stopsTheRecordingClock() throws Exception {
        tap(R.id.iv_camera_operate);
        ScreenSupport.waitFor(() -> view(R.id.camera_tv_isvideo).getVisibility() == View.VISIBLE);
        TextView clock = (TextView) view(R.id.tv_record_time);
        controller.pause().stop().destroy();
        // The clock text is taken after destroy. The 1.5 s of wall time plus a looper idle would
        // advance it if its updates were still running.
        String shown = clock.getText().toString();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, clock.getText().toString());
    }

    @Test
    public void zoomButtons_zoomInAndBackOut_notBelowOne() {
        assertEquals(View.VISIBLE, view(R.id.ll_parent_zoom).getVisibility());
        int start = CameraProperties.getInstance().getCurrentZoomRatio();
        tap(R.id.iv_zoom_out);
        // Zooming out at the starting ratio leaves the ratio unchanged; one step in and one step
        // out return to it.
        assertEquals(start, CameraProperties.getInstance().getCurrentZoomRatio());
        tap(R.id.iv_zoom_in);
        assertTrue(CameraProperties.getInstance().getCurrentZoomRatio() > start);
        tap(R.id.iv_zoom_out);
        assertEquals(start, CameraProperties.getInstance().getCurrentZoomRatio());
    }

    @Test
    public void ratioButton_switchesTo9by16Portrait_expandHidesTheBars() throws Exception {
        assertEquals(View.VISIBLE, view(R.id.iv_ratio).getVisibility());
        assertEquals(R.mipmap.hp, icon(R.id.iv_ratio));
        tap(R.id.iv_ratio);
        // 900 ms of looper time lets delayed work from the ratio tap run before waiting for the
        // preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        waitForPreview();
        assertEquals(1, CameraProperties.getInstance().getPreviewRatio());
        assertEquals(R.mipmap.sp, icon(R.id.iv_ratio));
        // The 9:16 ratio is stored as 1, its icon changes, and the screen asks for portrait
        // orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // the camera now streams 9:16 frames
        ScreenSupport.waitFor(() -> {
            // The last shown frame is read from MPreview's private "frame" field; taller than wide
            // means 9:16 frames.
            Bitmap shown = ReflectionHelpers.getField(view(R.id.camera_sv), "frame");
            return shown != null && shown.getHeight() > shown.getWidth();
        });

        // Expanding hides the title bar and device button, and after a layout pass the preview is
        // taller.
        int height = view(R.id.camera_sv).getHeight();
        tap(R.id.iv_expand);
        assertEquals(View.GONE, view(R.id.titleBar).getVisibility());
        assertEquals(View.GONE, view(R.id.camera_ib_device).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view(R.id.camera_sv).getHeight() > height);
        tap(R.id.iv_expand);
        // A second expand tap shows the title bar again.
        assertEquals(View.VISIBLE, view(R.id.titleBar).getVisibility());
    }
}
