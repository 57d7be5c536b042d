/*
 * Drives the camera gallery, photo and video screens as real Robolectric activities on the
 * simulated camera. setUp resets the camera onto a temporary card holding two JPEGs and a
 * one-minute video, connects, and registers phone storage stats so downloads find room. Tests
 * click views and wait through ScreenSupport for grid counts, toasts and drawables, reading tab 0
 * as photos and tab 1 as videos. Transfers run on AsyncTask's serial executor, and tearDown drains
 * them before disconnecting so no download carries into the next test.
 */
package com.lannotix.sbcapp.ui;

import static com.lannotix.sbcapp.ui.ScreenSupport.check;
import static com.lannotix.sbcapp.ui.ScreenSupport.confirm;
import static com.lannotix.sbcapp.ui.ScreenSupport.count;
import static com.lannotix.sbcapp.ui.ScreenSupport.grid;
import static com.lannotix.sbcapp.ui.ScreenSupport.toasted;
import static com.lannotix.sbcapp.ui.ScreenSupport.waitFor;
import static com.lannotix.sbcapp.ui.ScreenSupport.writeJpeg;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lannotix.sbcapp.Function.CameraFunctionUtils;
import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.SdkApi.CameraAction;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The camera's gallery screens on the simulated camera, whose SD card is a
 * temporary folder holding two photos and a video.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraGalleryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File card;

    @Before
    public void setUp() throws Exception {
        card = tmp.newFolder("card");
        ScreenSupport.freshCamera(card);
        writeJpeg(new File(card, "IMG_0001.JPG"));
        writeJpeg(new File(card, "IMG_0002.JPG"));
        // Photos of the same moment may list in either order: the first is older.
        new File(card, "IMG_0001.JPG").setLastModified(System.currentTimeMillis() - 60000);
        // A minute long, as the simulated camera's videos tell.
        Files.write(new File(card, "MOV_0001.MP4").toPath(), "SIMVIDEO 60000\n".getBytes());
        ScreenSupport.connect();
        // The phone's external storage reports 100000 blocks in total, free and available, so the
        // download's space check passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() throws Exception {
        // A transfer still running finishes inside this test, not in the next one.
        drainTransfers();
        // Draining has to come first, so a transfer never finds the camera already disconnected.
        CameraFunctionUtils.getInstance().disConnectCamera();
        System.clearProperty("camera.sdcard");
    }

    /** Waits for the transfer that runs, and its end on the main thread. */
    private static void drainTransfers() throws InterruptedException {
        // A task queued on the serial executor runs only after every task queued before it. Its
        // countdown therefore means every earlier transfer has finished. Idling then runs their
        // completion work on the main thread. The test fails after 10 s.
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        assertTrue(drained.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity openGallery() throws InterruptedException {
        Activity activity = Robolectric.setupActivity(CameraGalleryActivity.class);
        // The photo tab showing both JPEGs means the listing from the camera has finished.
        waitFor(() -> count(activity, 0) == 2);
        return activity;
    }

    @Test
    public void gallery_photoAndVideoTabsWithThumbnails() throws Exception {
        Activity activity = openGallery();
        waitFor(() -> ((ImageView) grid(activity, 0).getChildAt(0).findViewById(R.id.item_rv_filelist_iv)).getDrawable() != null);
        activity.findViewById(R.id.tv_tab_video).performClick();
        waitFor(() -> count(activity, 1) == 1);
        // Opening the video tab fills GlobalInfo.videoInfoList with the card's single video.
        assertEquals(1, GlobalInfo.getInstance().videoInfoList.size());
    }

    @Test
    public void thumbnails_oneThatFailsDoesNotStopTheOthers() throws Exception {
        // the newest photo, first in the grid, is empty
        Files.write(new File(card, "IMG_0003.JPG").toPath(), new byte[0]);
        Activity activity = Robolectric.setupActivity(CameraGalleryActivity.class);
        // Waits for both the three entries and three bound child views before checking thumbnails.
        waitFor(() -> count(activity, 0) == 3 && grid(activity, 0).getChildCount() == 3);
        // The oldest photo, last in the grid, still gets its thumbnail, while the empty first one
        // stays without a drawable.
        waitFor(() -> ((ImageView) grid(activity, 0).getChildAt(2).findViewById(R.id.item_rv_filelist_iv)).getDrawable() != null);
        assertNull(((ImageView) grid(activity, 0).getChildAt(0).findViewById(R.id.item_rv_filelist_iv)).getDrawable());
    }

    @Test
    public void gallery_recreated_showsItsFilesOnce() throws Exception {
        ActivityController<CameraGalleryActivity> controller = Robolectric.buildActivity(CameraGalleryActivity.class).setup();
        waitFor(() -> count(controller.get(), 0) == 2);
        controller.recreate();
        waitFor(() -> count(controller.get(), 0) == 2);
        // After recreation, only one fragment is attached, so the restored fragment was not added
        // a second time.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void download_selectedPhotoLandsInThePhoneGallery() throws Exception {
        Activity activity = openGallery();
        activity.findViewById(R.id.activity_downloadfilelist_tv_download).performClick();
        // With nothing selected, download only toasts.
        assertTrue(toasted(R.string.down_select_file));

        check(activity, 0, 0);
        activity.findViewById(R.id.activity_downloadfilelist_tv_download).performClick();
        // The toast text is compared literally and counts one done and zero failed.
        waitFor(() -> "Download finished: 1 done, 0 failed".equals(ShadowToast.getTextOfLatestToast()));
        File[] downloaded = new File(FileConstants.getLocalPhotoPath()).listFiles();
        assertEquals(1, downloaded.length);
        // The downloaded file keeps the card file's name, and its bytes match that card file
        // exactly.
        assertArrayEquals(Files.readAllBytes(new File(card, downloaded[0].getName()).toPath()),
                Files.readAllBytes(downloaded[0].toPath()));
        assertFalse(GlobalInfo.getInstance().isDownloading);
    }

    @Test
    public void backWhileDownloading_afterATabSwitch_asksThenStopsAndLeaves() throws Exception {
        // A second, one-second video lets two files be selected, so the test can show that the
        // second one never starts.
        Files.write(new File(card, "MOV_0002.MP4").toPath(), "SIMVIDEO 1000\n".getBytes());
        Activity activity = openGallery();
        activity.findViewById(R.id.tv_tab_video).performClick();
        waitFor(() -> count(activity, 1) == 2);
        check(activity, 1, 0);
        check(activity, 1, 1);
        // The phone-side path where the first selected video will be written.
        String path = FileConstants.getVideoPath(GlobalInfo.getInstance().videoInfoList.get(0).getFileName());
        activity.findViewById(R.id.activity_downloadfilelist_tv_download).performClick();
        // The transfer's end clears the flag on the main thread, which does not run meanwhile.
        waitFor(() -> GlobalInfo.getInstance().isDownloading && new File(path).exists(), false);

        // Switching to the photo tab before pressing back makes the back handling run after a tab
        // switch while the download continues.
        activity.findViewById(R.id.tv_tab_photo).performClick();
        activity.onBackPressed();
        confirm();
        assertTrue(activity.isFinishing());
        // Draining lets the cancelled transfer finish its cleanup before the folder is counted.
        drainTransfers();
        // the file on the way is gone, and the second one never starts
        assertEquals(0, new File(FileConstants.getLocalVideoPath()).list().length);
    }

    @Test
    public void delete_selectedPhotoLeavesTheCard_alsoAfterTheTabIsShownAgain() throws Exception {
        Activity activity = openGallery();
        // The list object is kept by reference; reopening the photo tab loads a new list, which
        // the waitFor detects by reference inequality.
        Object firstList = GlobalInfo.getInstance().photoInfoList;
        activity.findViewById(R.id.tv_tab_video).performClick();
        activity.findViewById(R.id.tv_tab_photo).performClick();
        waitFor(() -> GlobalInfo.getInstance().photoInfoList != firstList);
        // Idling lets the grid bind the new list before an item is checked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.activity_downloadfilelist_ib_delete).performClick();
        // Delete with nothing selected only toasts.
        assertTrue(toasted(R.string.please_select_video_file));

        check(activity, 0, 1);
        // The name is read before deletion, from the same position that was checked.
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
        // Robolectric records the started intent instead of launching the screen, so the test
        // builds CameraPhotoActivity from that intent itself.
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CameraPhotoActivity.class.getName(), intent.getComponent().getClassName());

        Activity photo = Robolectric.buildActivity(CameraPhotoActivity.class, intent).setup().get();
        // The progress wheel hides when loading ends, and the image must be set by then.
        waitFor(() -> photo.findViewById(R.id.progress_wheel).getVisibility() == View.GONE);
        assertNotNull(((ImageView) photo.findViewById(R.id.iv_content)).getDrawable());
    }

    @Test
    public void video_playPauseSeekAndEnd_closingStopsIt() throws Exception {
        Activity gallery = openGallery();
        gallery.findViewById(R.id.tv_tab_video).performClick();
        waitFor(() -> count(gallery, 1) == 1 && grid(gallery, 1).getChildCount() == 1);
        grid(gallery, 1).getChildAt(0).findViewById(R.id.item_rv_filelist_iv).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CameraVideoActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<CameraVideoActivity> controller = Robolectric.buildActivity(CameraVideoActivity.class, intent).setup();
        Activity video = controller.get();
        ImageView start = video.findViewById(R.id.iv_start);
        // Playback starts on open, so the button first shows the pause icon; each click toggles
        // it.
        assertEquals(R.drawable.ic_pause_white_36dp, shadowOf(start.getDrawable()).getCreatedFromResId());
        start.performClick();
        assertEquals(R.drawable.ic_play_arrow_white_36dp, shadowOf(start.getDrawable()).getCreatedFromResId());
        start.performClick();
        assertEquals(R.drawable.ic_pause_white_36dp, shadowOf(start.getDrawable()).getCreatedFromResId());
        SeekBar seekBar = video.findViewById(R.id.seek_bar);
        // A drag is simulated by starting tracking, setting progress and stopping tracking. 5950
        // hundredths is 59.5 s, shown as 00:59, half a second before the 60 s end.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        seekBar.setProgress(5950);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals("00:59", ((TextView) video.findViewById(R.id.tv_current_time)).getText().toString());
        // Reaching the end disables the seek bar and puts the play icon back.
        waitFor(() -> !video.findViewById(R.id.seek_bar).isEnabled());
        assertEquals(R.drawable.ic_play_arrow_white_36dp, shadowOf(start.getDrawable()).getCreatedFromResId());
        video.findViewById(R.id.iv_back).performClick();
        assertTrue(video.isFinishing());

        // closed by the system rather than by back, the playback stops all the same
        ActivityController<CameraVideoActivity> again = Robolectric.buildActivity(CameraVideoActivity.class, intent).setup();
        SeekBar bar = again.get().findViewById(R.id.seek_bar);
        waitFor(() -> bar.isEnabled());
        again.pause().stop().destroy();
        assertFalse(bar.isEnabled());
    }

    @Test
    public void video_recordedAt3840_asksForADownloadInsteadOfPlaying() throws Exception {
        // the camera records at its first resolution, 3840x2160
        new File(card, "MOV_0001.MP4").setLastModified(System.currentTimeMillis() - 60000);
        // Recording is started and stopped directly through CameraAction, without any screen.
        assertTrue(CameraAction.getInstance().startMovieRecord());
        assertTrue(CameraAction.getInstance().stopVideoCapture());
        Activity gallery = openGallery();
        gallery.findViewById(R.id.tv_tab_video).performClick();
        waitFor(() -> count(gallery, 1) == 2 && grid(gallery, 1).getChildCount() == 2);
        assertEquals("MOV_0002.MP4", GlobalInfo.getInstance().videoInfoList.get(0).getFileName());
        grid(gallery, 1).getChildAt(0).findViewById(R.id.item_rv_filelist_iv).performClick();
        assertTrue(toasted(R.string.high_download));
        // Tapping the high-resolution video toasts and starts no player screen.
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }
}
