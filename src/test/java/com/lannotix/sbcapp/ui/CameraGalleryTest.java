package com.lannotix.sbcapp.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lannotix.sbcapp.Function.CameraFunctionUtils;
import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.wificam.customer.SimulatedCamera;
import com.prinonex.remotecamera.R;
import com.prinonex.remotecamera.constants.FileConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The camera's gallery screens (jobs 12 to 16) on the simulated camera, whose SD card is a
 * temporary folder holding two photos and a video.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraGalleryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File card;
    private boolean connected;

    @Before
    public void setUp() throws Exception {
        card = tmp.newFolder("card");
        System.setProperty("camera.sdcard", card.getPath());
        SimulatedCamera.reset();
        writeJpeg(new File(card, "IMG_0001.JPG"));
        writeJpeg(new File(card, "IMG_0002.JPG"));
        // A minute long, as the simulated camera's videos tell.
        Files.write(new File(card, "MOV_0001.MP4").toPath(), "SIMVIDEO 60000\n".getBytes());
        // Each test has its own Application; the singleton keeps the first one it is given.
        Field instance = CameraFunctionUtils.class.getDeclaredField("mCameraOprate");
        instance.setAccessible(true);
        instance.set(null, null);
        CameraFunctionUtils.init(RuntimeEnvironment.getApplication());
        CameraFunctionUtils.getInstance().connectCamera("127.0.0.1", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                connected = msg.what == 4;
            }
        });
        waitFor(() -> connected);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() throws Exception {
        // A transfer still running finishes inside this test, not in the next one.
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        assertTrue(drained.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        CameraFunctionUtils.getInstance().disConnectCamera();
        System.clearProperty("camera.sdcard");
    }

    static void writeJpeg(File file) throws Exception {
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static boolean toasted(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId).equals(ShadowToast.getTextOfLatestToast());
    }

    /** The grids of the gallery's pages, in page order. */
    static List<GridView> grids(View view, List<GridView> found) {
        if (view instanceof GridView) {
            found.add((GridView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                grids(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    static GridView grid(Activity activity, int page) {
        List<GridView> found = grids(activity.getWindow().getDecorView(), new ArrayList<>());
        return found.size() > page ? found.get(page) : null;
    }

    static int count(Activity activity, int page) {
        GridView grid = grid(activity, page);
        return grid == null || grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
    }

    /** Taps the select tick of a cell. */
    static void check(Activity activity, int page, int position) throws InterruptedException {
        waitFor(() -> grid(activity, page).getChildCount() > position);
        grid(activity, page).getChildAt(position).findViewById(R.id.item_rv_filelist_cb).performClick();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity openGallery() throws InterruptedException {
        Activity activity = Robolectric.setupActivity(CameraGalleryActivity.class);
        waitFor(() -> count(activity, 0) == 2);
        return activity;
    }

    @Test
    public void gallery_photoAndVideoTabsWithThumbnails() throws Exception {
        Activity activity = openGallery();
        waitFor(() -> ((ImageView) grid(activity, 0).getChildAt(0).findViewById(R.id.item_rv_filelist_iv)).getDrawable() != null);
        activity.findViewById(R.id.tv_tab_video).performClick();
        waitFor(() -> count(activity, 1) == 1);
        assertEquals(1, GlobalInfo.getInstance().videoInfoList.size());
    }

    @Test
    public void download_selectedPhotoLandsInThePhoneGallery() throws Exception {
        Activity activity = openGallery();
        activity.findViewById(R.id.activity_downloadfilelist_tv_download).performClick();
        assertTrue(toasted(R.string.down_select_file));

        check(activity, 0, 0);
        activity.findViewById(R.id.activity_downloadfilelist_tv_download).performClick();
        waitFor(() -> "Download finished: 1 done, 0 failed".equals(ShadowToast.getTextOfLatestToast()));
        File[] downloaded = new File(FileConstants.getLocalPhotoPath()).listFiles();
        assertEquals(1, downloaded.length);
        assertArrayEquals(Files.readAllBytes(new File(card, downloaded[0].getName()).toPath()),
                Files.readAllBytes(downloaded[0].toPath()));
        assertFalse(GlobalInfo.getInstance().isDownloading);
    }

    @Test
    public void backWhileDownloading_asksThenStopsAndLeaves() throws Exception {
        Activity activity = openGallery();
        check(activity, 0, 0);
        activity.findViewById(R.id.activity_downloadfilelist_tv_download).performClick();
        // Each transfer holds the flag half a second past its copy.
        waitFor(() -> GlobalInfo.getInstance().isDownloading);
        String path = FileConstants.getPicPath(GlobalInfo.getInstance().photoInfoList.get(0).getFileName());

        activity.onBackPressed();
        confirm();
        assertTrue(activity.isFinishing());
        assertFalse(new File(path).exists());
    }

    @Test
    public void delete_selectedPhotoLeavesTheCard_alsoAfterTheTabIsShownAgain() throws Exception {
        Activity activity = openGallery();
        Object firstList = GlobalInfo.getInstance().photoInfoList;
        activity.findViewById(R.id.tv_tab_video).performClick();
        activity.findViewById(R.id.tv_tab_photo).performClick();
        waitFor(() -> GlobalInfo.getInstance().photoInfoList != firstList);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.activity_downloadfilelist_ib_delete).performClick();
        assertTrue(toasted(R.string.please_select_video_file));

        check(activity, 0, 1);
        String name = GlobalInfo.getInstance().photoInfoList.get(1).getFileName();
        activity.findViewById(R.id.activity_downloadfilelist_ib_delete).performClick();
        confirm();
        waitFor(() -> count(activity, 0) == 1);
        assertFalse(new File(card, name).exists());
        assertEquals(1, GlobalInfo.getInstance().photoInfoList.size());
    }

    @Test
    public void photo_shownFromTheCamera() throws Exception {
        Activity gallery = openGallery();
        grid(gallery, 0).getChildAt(0).findViewById(R.id.item_rv_filelist_iv).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CameraPhotoActivity.class.getName(), intent.getComponent().getClassName());

        Activity photo = Robolectric.buildActivity(CameraPhotoActivity.class, intent).setup().get();
        waitFor(() -> photo.findViewById(R.id.progress_wheel).getVisibility() == View.GONE);
        assertNotNull(((ImageView) photo.findViewById(R.id.iv_content)).getDrawable());
    }

    @Test
    public void video_playPauseSeekAndEnd() throws Exception {
        Activity gallery = openGallery();
        gallery.findViewById(R.id.tv_tab_video).performClick();
        waitFor(() -> count(gallery, 1) == 1 && grid(gallery, 1).getChildCount() == 1);
        grid(gallery, 1).getChildAt(0).findViewById(R.id.item_rv_filelist_iv).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CameraVideoActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<CameraVideoActivity> controller = Robolectric.buildActivity(CameraVideoActivity.class, intent).setup();
        Activity video = controller.get();
        ImageView start = video.findViewById(R.id.iv_start);
        assertEquals(R.drawable.ic_pause_white_36dp, shadowOf(start.getDrawable()).getCreatedFromResId());
        start.performClick();
        assertEquals(R.drawable.ic_play_arrow_white_36dp, shadowOf(start.getDrawable()).getCreatedFromResId());
        start.performClick();
        assertEquals(R.drawable.ic_pause_white_36dp, shadowOf(start.getDrawable()).getCreatedFromResId());
        SeekBar seekBar = video.findViewById(R.id.seek_bar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        seekBar.setProgress(5950);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals("00:59", ((TextView) video.findViewById(R.id.tv_current_time)).getText().toString());
        waitFor(() -> !video.findViewById(R.id.seek_bar).isEnabled());
        assertEquals(R.drawable.ic_play_arrow_white_36dp, shadowOf(start.getDrawable()).getCreatedFromResId());
        video.findViewById(R.id.iv_back).performClick();
        assertTrue(video.isFinishing());
    }
}
