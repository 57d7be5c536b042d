/*
 * Drives the camera settings screen under Robolectric, reached the way a user reaches it. The
 * camera preview screen is built first, its settings button is clicked once the preview surface is
 * visible, and the intent that click starts is used to build the settings activity. Each test then
 * works the rows through small helpers: open clicks a row and returns the latest dialog, pick
 * clicks a list row, enter types into the dialog's input and confirm presses its positive button.
 * Each helper idles the main looper so that posted work runs before the assertions read toasts,
 * row text or the camera singletons. The preview is paused while settings is open and destroyed
 * after it, and the camera.product property is cleared after every test.
 */
package com.lannotix.sbcapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lannotix.sbcapp.Function.CameraFunctionUtils;
import com.lannotix.sbcapp.SdkApi.CameraProperties;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.time.Duration;

/** The settings screen, opened from the camera screen of the simulated camera (an EP8). */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingActivityTest {
    /**
     * Gives each test a new card folder, which is deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Card folder that the format test fills with a file and then expects to find empty.
     */
    private File card;
    /**
     * Camera screen kept alive under the settings screen; it is resumed when settings has to be
     * opened again.
     */
    private ActivityController<CameraPreviewActivity> preview;
    private ActivityController<CameraSettingActivity> controller;
    private CameraSettingActivity activity;

    @Before
    public void setUp() throws Exception {
        card = tmp.newFolder("card");
        // The camera is prepared over the card folder and connected before any screen is built, so
        // both screens read from a camera in its starting state.
        ScreenSupport.freshCamera(card);
        ScreenSupport.connect();
        // setup runs create, start and resume, so the preview starts its work at once.
        preview = Robolectric.buildActivity(CameraPreviewActivity.class).setup();
        openSettings();
    }

    /** As the camera screen's settings button does, once its preview runs. */
    private void openSettings() throws InterruptedException {
        // The settings button is clicked only once the preview surface is visible, which is when a
        // user could first reach it.
        ScreenSupport.waitFor(() -> preview.get().findViewById(R.id.camera_sv).getVisibility() == View.VISIBLE);
        preview.get().findViewById(R.id.setting).performClick();
        // Pausing the preview follows a real launch, in which the camera screen leaves the
        // foreground before the settings screen appears.
        preview.pause();
        // Building from the intent the button actually started means any extras it carries reach
        // the settings activity.
        controller = Robolectric.buildActivity(CameraSettingActivity.class,
                shadowOf(preview.get()).getNextStartedActivity()).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Settings is torn down first and then the preview, the reverse of the order in which they
        // were built.
        controller.pause().stop().destroy();
        preview.stop().destroy();
        // eisRow sets this property, and a leftover value would change the product that every
        // later test sees.
        System.clearProperty("camera.product");
    }

    private void idle() {
        // Runs every task queued on the main looper, so work posted by click handlers and dialog
        // updates finishes before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private AlertDialog open(int id) {
        activity.findViewById(id).performClick();
        idle();
        // The cast assumes the click showed an appcompat AlertDialog; any other kind of dialog
        // fails here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks a row of a list dialog; answers its text. */
    private String pick(int id, int position) {
        ListView list = open(id).getListView();
        // The label is read from the adapter before the click, so the caller can compare it with
        // the text the row shows afterwards.
        String item = list.getAdapter().getItem(position).toString();
        // performItemClick needs a view, so one is built from the adapter for that position, and
        // the position is also passed as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        return item;
    }

    /** Types into an input dialog and confirms; answers the toast. */
    private String enter(int id, String value) {
        AlertDialog dialog = open(id);
        // Takes the first EditText found under the dialog's decor view, so the dialog is expected
        // to hold exactly one input.
        ScreenSupport.find(dialog.getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0).setText(value);
        return confirm(dialog);
    }

    private String confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Returns the newest toast of the test, which may be an older one if the confirmation
        // showed none.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void wifiRows_refuseAShortName_setNamePasswordAndBand() {
        assertEquals("CAMERA-EP8", text(R.id.textView_camera_info_SSID));
        // A three-letter name is refused with the length tip instead of being set.
        assertEquals(activity.getString(R.string.length_tips), enter(R.id.textView_camera_info_SSID, "CAM"));
        assertEquals(activity.getString(R.string.set_success), enter(R.id.textView_camera_info_SSID, "HOLIDAYCAM"));
        assertEquals("HOLIDAYCAM", text(R.id.textView_camera_info_SSID));
        assertEquals(activity.getString(R.string.set_success), enter(R.id.textView_camera_info_pwd, "secret-42"));
        assertEquals("secret-42", text(R.id.textView_camera_info_pwd));

        // The band row starts on wifi_2_4; picking row 1 switches it to wifi_5.
        assertEquals(activity.getString(R.string.wifi_2_4), text(R.id.textView_wifi_mode));
        assertEquals(activity.getString(R.string.wifi_5), pick(R.id.textView_wifi_mode, 1));
        assertEquals(activity.getString(R.string.wifi_5), text(R.id.textView_wifi_mode));
    }

    @Test
    public void videoRows_resolutionAudioDateLoop_slowMotionBlocksTimeLapse() {
        // Java evaluates arguments left to right, so the row text is read only after the choice of
        // row 2 has been applied.
        assertEquals(pick(R.id.textView_record_info_recSize, 2), text(R.id.textView_record_info_recSize));
        CheckBox audio = activity.findViewById(R.id.CheckBox_audio);
        boolean audioOn = audio.isChecked();
        audio.performClick();
        assertEquals(!audioOn, audio.isChecked());
        // After the click the stored value is 0x01 exactly when the box is now checked, so a match
        // with the old state would mean the setting did not change.
        assertFalse(audioOn == "0x01".equals(CameraFunctionUtils.getInstance().getCameraAudio()));
        CheckBox dateStamp = activity.findViewById(R.id.CheckBox_time);
        dateStamp.performClick();
        assertEquals(dateStamp.isChecked(), CameraFunctionUtils.getInstance().getDateStamp());
        assertEquals(pick(R.id.textView_record_info_cyclicRecord, 1), text(R.id.textView_record_info_cyclicRecord));
        pick(R.id.textView_record_info_cyclicRecord, 0);

        CheckBox slow = activity.findViewById(R.id.checkbox_delay);
        CheckBox timeLapse = activity.findViewById(R.id.checkbox_time_lapse);
        slow.performClick();
        assertTrue(slow.isChecked());
        // With slow motion on, the time-lapse box refuses to check and a toast asks for slow
        // motion to be closed first.
        timeLapse.performClick();
        assertFalse(timeLapse.isChecked());
        assertEquals(activity.getString(R.string.please_close_slow_motion), ShadowToast.getTextOfLatestToast());
        // With slow motion turned off, the next time-lapse click sticks, and the camera utility
        // then reports time-lapse mode.
        slow.performClick();
        timeLapse.performClick();
        assertTrue(CameraFunctionUtils.getInstance().isTimeLapseMode());
        assertEquals(pick(R.id.textView_time_lapse_interval_value, 1), text(R.id.textView_time_lapse_interval_value));
        assertEquals(pick(R.id.textView_time_lapse_duration_value, 1), text(R.id.textView_time_lapse_duration_value));

        // Row 1 of the distortion-correction list is the on entry.
        assertEquals(activity.getString(R.string.on), pick(R.id.textView_rl_distortion_correction, 1));
        assertEquals(activity.getString(R.string.on), text(R.id.textView_rl_distortion_correction));
    }

    @Test
    public void eisRow_onlyOnAnEp6Plus() throws Exception {
        // With the default product, the EIS row is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_video_eis).getVisibility());
        System.setProperty("camera.product", "EP6Plus");
        // The settings screen is destroyed and opened again from a resumed preview, so a newly
        // built screen reads the changed product.
        controller.pause().stop().destroy();
        preview.resume();
        openSettings();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_video_eis).getVisibility());
        CheckBox eis = activity.findViewById(R.id.checkBox_eis);
        eis.performClick();
        // The camera properties report EIS as 1 when the box ends up checked and 0 otherwise.
        assertEquals(eis.isChecked() ? 1 : 0, CameraProperties.getInstance().getCameraEIS());
    }

    @Test
    public void photoRows_sizeDelayExposure() {
        String size = pick(R.id.textView_photo_info_photoSize, 1);
        // The size row's text only has to start with the picked label, so more text may follow it.
        assertTrue(text(R.id.textView_photo_info_photoSize).startsWith(size));
        assertEquals(pick(R.id.textView_photo_delay, 1), text(R.id.textView_photo_delay));
        assertEquals(pick(R.id.textView_system_exposure, 1), text(R.id.textView_system_exposure));
    }

    @Test
    public void cardAndSystemRows_versionsFormatAndReset() throws Exception {
        // The card starts out inserted, and the space row begins with the remaining-videos label.
        assertEquals(activity.getString(R.string.insert), text(R.id.textView_card_info_state));
        assertTrue(text(R.id.textView_card_info_space).startsWith(activity.getString(R.string.remaining_videos)));
        // The firmware row shows the product and the version on two lines.
        assertEquals("EP8\n1.0.0", text(R.id.textView_system_FW_version));
        assertEquals("V1.0", text(R.id.textView_system_APP_version));

        // A 16-byte file on the card gives the format something to remove.
        Files.write(new File(card, "IMG_0001.JPG").toPath(), new byte[16]);
        String formatted = activity.getString(R.string.format_success);
        confirm(open(R.id.textView_card_format));
        // Format finishes some time after the confirmation, so the test waits for its success
        // toast before counting the folder.
        ScreenSupport.waitFor(() -> formatted.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, card.list().length);

        assertEquals(activity.getString(R.string.set_success), confirm(open(R.id.button_system_reset)));
        // the connection check then closes the camera screen: back to the product screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds of simulated time are idled so the delayed check can run; after that the
        // camera screen must be finishing.
        assertTrue(preview.get().isFinishing());
    }
}
