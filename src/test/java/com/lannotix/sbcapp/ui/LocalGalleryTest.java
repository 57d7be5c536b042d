/*
 * Tests the phone-side gallery over files that the test writes into the app's picture and video
 * folders. These are two JPEGs, the first made a minute older than the second, and a 1 KB video
 * given a decoded frame through Robolectric's metadata shadow. Grid 0 is the photo tab and grid 1
 * the video tab, and shared ScreenSupport helpers read the grids and drive the selection. waitFor
 * is used wherever lists or thumbnails load after a click. From the gallery, the tests follow the
 * started intents into the image editor, the video trimmer, the photo viewer and the video player,
 * building each activity from the intent it received.
 */
package com.lannotix.sbcapp.ui;

import static com.lannotix.sbcapp.ui.ScreenSupport.check;
import static com.lannotix.sbcapp.ui.ScreenSupport.confirm;
import static com.lannotix.sbcapp.ui.ScreenSupport.count;
import static com.lannotix.sbcapp.ui.ScreenSupport.grid;
import static com.lannotix.sbcapp.ui.ScreenSupport.toasted;
import static com.lannotix.sbcapp.ui.ScreenSupport.waitFor;
import static com.lannotix.sbcapp.ui.ScreenSupport.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.evsalor.basecomponent.customcomponent.CropImageView;
import com.lannotix.sbcapp.Tools.FileOpertion.MFileTools;
import com.prinonex.remotecamera.R;
import com.prinonex.remotecamera.activity.ImageEditActivity;
import com.prinonex.remotecamera.constants.FileConstants;
import com.qiaomu.libvideo.VideoTrimActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/**
 * The phone's gallery screens over two photos and a video in the app's folders.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalGalleryTest {
    /**
     * The older of the two photos, so it sits second in the grid, which lists the newest first.
     */
    private File photo1;
    private File photo2;
    /**
     * A 1 KB file of zero bytes; only the frame registered for its path lets a thumbnail be taken
     * from it.
     */
    private File video;
    private Activity gallery;

    @Before
    public void setUp() throws Exception {
        // As on a phone, the public folders lie on the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The paths come from FileConstants, so the files land where the gallery looks for them.
        photo1 = new File(FileConstants.getPicPath("IMG_0001.JPG"));
        photo2 = new File(FileConstants.getPicPath("IMG_0002.JPG"));
        video = new File(FileConstants.getVideoPath("MOV_0001.MP4"));
        writeJpeg(photo1);
        writeJpeg(photo2);
        Files.write(video.toPath(), new byte[1024]);
        // Making photo1 a minute older fixes the order: photo2 is first and photo1 second.
        photo1.setLastModified(photo2.lastModified() - 60000);
        // Registers a 64x48 frame at time 800000 for the video's path, so that reading a frame
        // from it succeeds.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 800000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        gallery = Robolectric.setupActivity(LocalGalleryActivity.class);
        // The gallery loads its lists after it starts, so every test begins only once two photos
        // and one video are listed.
        waitFor(() -> count(gallery, 0) == 2 && count(gallery, 1) == 1);
    }

    private void tapVideoCell() throws InterruptedException {
        gallery.findViewById(R.id.tv_tab_video).performClick();
        // Waits for the video grid to lay out its one cell before clicking the cell's image.
        waitFor(() -> grid(gallery, 1).getChildCount() == 1);
        grid(gallery, 1).getChildAt(0).findViewById(R.id.item_rv_filelist_iv).performClick();
    }

    @Test
    public void gallery_photoAndVideoTabsWithThumbnails_editInsteadOfDownload() throws Exception {
        // Glide cross-fades a photo's cell from the placeholder to the photo's own thumbnail
        ImageView cell = grid(gallery, 0).getChildAt(0).findViewById(R.id.item_rv_filelist_iv);
        // Layer 1 of the TransitionDrawable is the loaded image, so its type shows that a bitmap
        // was decoded and the placeholder was not kept.
        waitFor(() -> cell.getDrawable() instanceof TransitionDrawable);
        assertTrue(((TransitionDrawable) cell.getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable);
        gallery.findViewById(R.id.tv_tab_video).performClick();
        assertTrue(gallery.findViewById(R.id.tv_tab_video).isSelected());
        waitFor(() -> ((ImageView) grid(gallery, 1).getChildAt(0).findViewById(R.id.item_rv_filelist_iv)).getDrawable() != null);
        // In the phone's gallery, the edit action takes the place of download.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.activity_downloadfilelist_tv_edit).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.activity_downloadfilelist_tv_download).getVisibility());
    }

    @Test
    public void gallery_recreated_keepsOneGalleryWhoseBackLeaves() throws Exception {
        ActivityController<LocalGalleryActivity> controller = Robolectric.buildActivity(LocalGalleryActivity.class).setup();
        // Recreating restores the saved fragments, and exactly one fragment afterwards shows that
        // no second gallery fragment was added on top of the restored one.
        controller.recreate();
        Activity again = controller.get();
        waitFor(() -> count(again, 0) == 2);
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        again.findViewById(R.id.iv_gallery_back).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void photos_pageWhoseViewIsMadeAgain_showsTheFolderAsItIsNow() throws Exception {
        // The photo page is the first child fragment of the gallery's first fragment.
        Fragment page = ((LocalGalleryActivity) gallery).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().get(0);
        // Detaching destroys the page's view while the fragment lives on; the photo added
        // meanwhile must show once attach builds the view again, so the folder is read again and
        // the old list is not reused.
        page.getParentFragmentManager().beginTransaction().detach(page).commitNow();
        writeJpeg(new File(FileConstants.getPicPath("IMG_0003.JPG")));
        page.getParentFragmentManager().beginTransaction().attach(page).commitNow();
        waitFor(() -> ((GridView) page.getView().findViewById(R.id.media_grid_view)).getAdapter().getCount() == 3);
    }

    @Test
    public void videos_aThumbnailThatFailsDoesNotStopTheOthers() throws Exception {
        // the newest video, first in the grid, has no frame to show
        Files.write(new File(FileConstants.getVideoPath("MOV_0002.MP4")).toPath(), new byte[1024]);
        // Puts the original video a minute in the past, so the new frameless MOV_0002 is newest
        // and first, and the original, with its frame, sits at position 1.
        video.setLastModified(System.currentTimeMillis() - 60000);
        Activity again = Robolectric.setupActivity(LocalGalleryActivity.class);
        again.findViewById(R.id.tv_tab_video).performClick();
        waitFor(() -> grid(again, 1).getChildCount() == 2);
        ImageView older = grid(again, 1).getChildAt(1).findViewById(R.id.item_rv_filelist_iv);
        // Cell 1 must end up with something other than the timg placeholder even though cell 0's
        // thumbnail failed.
        waitFor(() -> shadowOf(older.getDrawable()).getCreatedFromResId() != R.drawable.timg);
    }

    @Test
    public void delete_selectedPhoto() throws Exception {
        // Delete with nothing ticked only shows the please-select toast.
        gallery.findViewById(R.id.activity_downloadfilelist_ib_delete).performClick();
        assertTrue(toasted(R.string.please_select_video_file));

        // Cell 0 of the photo grid is photo2, the newer file.
        check(gallery, 0, 0);
        gallery.findViewById(R.id.activity_downloadfilelist_ib_delete).performClick();
        confirm();
        // Deletion completes after the confirmation, so the count is awaited before the files are
        // checked.
        waitFor(() -> count(gallery, 0) == 1);
        assertFalse(photo2.exists());
        assertTrue(photo1.exists());
    }

    @Test
    public void edit_onePhotoCroppedIntoANewPhoto_oneVideoTrimmed() throws Exception {
        // Edit refuses two ticked photos because it takes a single file.
        check(gallery, 0, 0);
        check(gallery, 0, 1);
        gallery.findViewById(R.id.activity_downloadfilelist_tv_edit).performClick();
        assertTrue(toasted(R.string.please_select_least_video_file));

        // Checking cell 1 again leaves only cell 0, photo2, selected, as the path in the intent
        // confirms.
        check(gallery, 0, 1);
        gallery.findViewById(R.id.activity_downloadfilelist_tv_edit).performClick();
        Intent edit = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("type", 0));
        assertEquals(photo2.getPath(), edit.getStringExtra("imagePath"));

        Activity editor = Robolectric.buildActivity(ImageEditActivity.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CropImageView crop = editor.findViewById(R.id.crop_view);
        // The host draws the view once, as the screen would.
        crop.draw(new Canvas(Bitmap.createBitmap(crop.getWidth(), crop.getHeight(), Bitmap.Config.ARGB_8888)));
        // the crop window dragged down past the picture's bottom edge stays inside the view
        Rect window = ReflectionHelpers.getField(crop, "cropRect");
        float x = window.exactCenterX();
        float y = window.exactCenterY();
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move runs the view's full height below the window's center, far enough to push past
        // any bottom edge.
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y + crop.getHeight(), 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y + crop.getHeight(), 0));
        // The window's bottom is clamped to the view's height.
        assertEquals(crop.getHeight(), window.bottom);
        editor.findViewById(R.id.tv_save).performClick();
        assertTrue(editor.isFinishing());
        // Saving adds a third photo to the local folder, whose name starts with EDIT_ and which is
        // not empty.
        assertEquals(3, MFileTools.getPhotosOrderByDate(FileConstants.getLocalPhotoPath()).size());
        File[] edited = new File(FileConstants.getLocalPhotoPath()).listFiles((dir, name) -> name.startsWith("EDIT_"));
        assertTrue(edited[0].length() > 0);

        // With a width of 1920 reported for the video, the edit action opens the trimmer.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        gallery.findViewById(R.id.tv_tab_video).performClick();
        check(gallery, 1, 0);
        gallery.findViewById(R.id.activity_downloadfilelist_tv_edit).performClick();
        assertEquals(VideoTrimActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());

        // a video that can't be read is refused, not a crash
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(video.getPath()), new IllegalArgumentException());
        // Once the retriever throws for this path, edit shows the not-supported toast.
        gallery.findViewById(R.id.activity_downloadfilelist_tv_edit).performClick();
        assertTrue(toasted(R.string.high_not_support_edit));
    }

    @Test
    public void photo_shown() throws Exception {
        // Cell 1 is photo1 in the newest-first order, and its path travels as curImagePath.
        grid(gallery, 0).getChildAt(1).findViewById(R.id.item_rv_filelist_iv).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(photo1.getPath(), intent.getStringExtra("curImagePath"));
        Activity photo = Robolectric.buildActivity(LocalImageActivity.class, intent).setup().get();
        assertNotNull(((ImageView) photo.findViewById(R.id.iv_content)).getDrawable());
    }

    @Test
    public void video_playPauseSeek_120fpsToTheSystemPlayer() throws Exception {
        // Declares a 10000 ms duration for the video's path so the player can prepare it, which
        // gives the 00:10 total.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        tapVideoCell();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(LocalVideoActivity.class.getName(), intent.getComponent().getClassName());

        Activity player = Robolectric.buildActivity(LocalVideoActivity.class, intent).setup().get();
        ImageView start = player.findViewById(R.id.iv_start);
        // The player starts in play, so the button shows pause; one click pauses and shows play.
        assertEquals(R.drawable.ic_pause_white_36dp, shadowOf(start.getDrawable()).getCreatedFromResId());
        assertEquals("00:10", ((TextView) player.findViewById(R.id.tv_total_time)).getText().toString());
        start.performClick();
        assertEquals(R.drawable.ic_play_arrow_white_36dp, shadowOf(start.getDrawable()).getCreatedFromResId());
        SeekBar seekBar = player.findViewById(R.id.seek_bar);
        // Calls the seek listener directly as a user drag (fromUser true) to 5000 ms, which shows
        // 00:05.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 5000, true);
        assertEquals("00:05", ((TextView) player.findViewById(R.id.tv_current_time)).getText().toString());
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After resuming and idling, progress is at the seek point or past it.
        assertTrue(seekBar.getProgress() >= 5000);

        // A capture frame rate of 120 sends the next tap to the system player with an ACTION_VIEW
        // video intent instead of the app's own player.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE, "120.0");
        grid(gallery, 1).getChildAt(0).findViewById(R.id.item_rv_filelist_iv).performClick();
        Intent system = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, system.getAction());
        assertEquals("video/*", system.getType());
    }
}
