/*
 * Runs CameraFunctionUtils against SimulatedCamera, whose SD card is a temporary folder named
 * through the "camera.sdcard" system property. Before each test the singleton is cleared by
 * reflection, initialised with that test's Application, and given an SD card listener, which
 * tearDown removes again. Results arrive on a main-looper Handler that stores each message's what
 * value in a list. waitFor polls that list while idling the looper. tap advances looper time and
 * clears the list, so each assertion sees only the messages from one action.
 */
package com.lannotix.sbcapp.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lannotix.sbcapp.ExtendComponent.MPreview;
import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.lannotix.sbcapp.presenter.Interface.VideoInterface;
import com.lannotix.sbcapp.presenter.VideoPresenter;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * CameraFunctionUtils as the preview, settings and gallery screens drive it, on the
 * simulated camera whose SD card is a temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraFunctionUtilsTest {
    /**
     * A new folder per test, deleted afterwards, so every test starts with an empty card.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The handler appends while waitFor and the assertions read. A copy-on-write list lets
     * contains and equals run during an append without a ConcurrentModificationException.
     */
    private final List<Integer> messages = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so a message is handled only when the test idles that looper: in
     * waitFor, in tap, or by an explicit idle call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what);
        }
    };
    private Application app;
    private File card;
    private CameraFunctionUtils cfu;
    private MPreview preview;

    @Before
    public void setUp() throws Exception {
        card = tmp.newFolder("card");
        // The card path is set for this test, and the capacity limit and camera.off are cleared,
        // so values from an earlier test do not carry over.
        System.setProperty("camera.sdcard", card.getPath());
        System.clearProperty("camera.sdcard.capacity");
        System.clearProperty("camera.off");
        SimulatedCamera.reset();
        // Every MediaPlayer data source reports a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Each test has its own Application; the singleton keeps the first one it is given.
        Field instance = CameraFunctionUtils.class.getDeclaredField("mCameraOprate");
        // Nulling the static field makes init store this test's Application rather than keeping
        // the first one it was ever given.
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        CameraFunctionUtils.init(app);
        cfu = CameraFunctionUtils.getInstance();
        // The noCard test relies on this listener to see isSDCardExists follow the simulator's
        // card events.
        cfu.addSDCardEventListener();
    }

    @After
    public void tearDown() {
        // preview is set only by connectAndPreview, so a test that never previewed skips the stop
        // and disconnect.
        if (preview != null) {
            cfu.stopAppPreviews();
            cfu.disConnectCamera();
        }
        cfu.delSDCardEventListener();
        System.clearProperty("camera.sdcard");
    }

    /**
     * Checks the condition before sleeping, so a condition that is already true returns at once.
     * Otherwise it sleeps 20 ms of wall clock and idles the main looper each round, so posted
     * messages run. It fails once 30 s have passed.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void waitForMessage(int what) throws InterruptedException {
        waitFor(() -> messages.contains(what));
    }

    /** A second tap counts only half a second after the first. */
    private void tap() {
        // 600 ms of looper time is past the half-second gap, and anything due in that time runs
        // first. Clearing afterwards leaves the list empty for the next action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        messages.clear();
    }

    /** As the product screen connects and the preview screen starts its preview. */
    private void connectAndPreview() throws InterruptedException {
        // Message 4 must arrive before the preview is started. The order mirrors the product
        // screen connecting before the preview screen opens.
        cfu.connectCamera("127.0.0.1", handler);
        waitForMessage(4);
        // A bare Activity taken through its full lifecycle serves only as the host for MPreview.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        preview = new MPreview(activity);
        cfu.initOperateCameraSound();
        cfu.startAppPriview(activity, preview, handler);
        waitForMessage(100);
    }

    /**
     * The clear is needed because 100 is already in the list from connectAndPreview, and
     * waitForMessage would otherwise return at once.
     */
    private void toStillMode() throws InterruptedException {
        messages.clear();
        assertTrue(cfu.changeTheCameraMode(4097, handler));
        waitForMessage(100);
    }

    private String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void noCard_refusesCaptureAndRecording() throws Exception {
        // Kept from the camera on connect, then from its card events.
        GlobalInfo.getInstance().isSDCardExists = false;
        // isSDCardExists was forced to false above, so the assertTrue after connecting shows the
        // value came from the camera.
        connectAndPreview();
        assertTrue(GlobalInfo.getInstance().isSDCardExists);
        SimulatedCamera.setCardInserted(false);
        // The flag drops without any looper idle, so the listener updates it synchronously on the
        // card event.
        assertFalse(GlobalInfo.getInstance().isSDCardExists);
        assertEquals(app.getString(R.string.removed), cfu.getCameraSDCardState());

        tap();
        cfu.startToRecord(handler);
        // Only one idle pass, no waiting: the refusal must be posted straight away, and equality
        // with [102] proves nothing else was sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(102), messages);

        // Capture is attempted in still mode, so its refusal comes from the missing card and not
        // from the mode.
        toStillMode();
        tap();
        cfu.startToCapture(handler);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(102), messages);

        SimulatedCamera.setCardInserted(true);
        assertTrue(GlobalInfo.getInstance().isSDCardExists);
    }

    @Test
    public void cameraModeButton_thenCaptureWritesPhoto_cardFullThenRefuses() throws Exception {
        // The capacity equals one photo's size, so the first capture fills the card exactly.
        System.setProperty("camera.sdcard.capacity", String.valueOf(SimulatedCamera.PHOTO_BYTES));
        connectAndPreview();
        // The camera's own mode button puts the app in still mode too.
        SimulatedCamera.pressModeButton();

        tap();
        cfu.startToCapture(handler);
        // Both toasts must appear, in either order: the photo is saved and the card then reports
        // full.
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.taking_pictures_succ))
                && ShadowToast.showedToast(app.getString(R.string.card_full)));
        assertTrue(messages.contains(113));
        assertEquals(1, cfu.getCameraPhotosListWithConnected().size());

        // Back in still mode, the next shot is refused: no room left.
        tap();
        cfu.startToCapture(handler);
        shadowOf(Looper.getMainLooper()).idle();
        // A full card is refused with 103, where a missing card gave 102.
        assertEquals(List.of(103), messages);
    }

    @Test
    public void record_startStop_twoSecondRule_modeChangeRefusedWhileRecording() throws Exception {
        connectAndPreview();
        // Counting first makes the later check independent of what the card already held.
        int before = cfu.getCameraVideosListWithConnected().size();

        tap();
        cfu.startToRecord(handler);
        waitForMessage(104);

        // A stop within two seconds of the start is ignored.
        tap();
        cfu.stopRecording(handler);
        shadowOf(Looper.getMainLooper()).idle();
        // Only one idle pass here; 106 is awaited later, for the stop that is accepted.
        assertFalse(messages.contains(106));

        // While recording, a mode change is refused with the recording toast, and pausing the
        // preview is refused too.
        assertFalse(cfu.changeTheCameraMode(4097, handler));
        assertEquals(app.getString(R.string.stream_error_recording), lastToast());
        assertFalse(cfu.pauseAppPriview(handler));

        // Thread.sleep passes real time, which the two-second rule measures; idling the looper
        // alone would not pass it.
        Thread.sleep(2000);
        tap();
        cfu.stopRecording(handler);
        waitForMessage(106);
        // Exactly one new video is on the card after the accepted stop.
        assertEquals(before + 1, cfu.getCameraVideosListWithConnected().size());

        // The camera stops a recording by itself when its card is taken out.
        tap();
        cfu.startToRecord(handler);
        waitForMessage(104);
        SimulatedCamera.setCardInserted(false);
        waitForMessage(106);
        SimulatedCamera.setCardInserted(true);
        // The mode change is accepted again, so the camera's own stop also cleared the app's
        // recording state.
        assertTrue(cfu.changeTheCameraMode(4097, handler));
    }

    @Test
    public void timeLapse_zeroIntervalRefused_otherwiseStarts() throws Exception {
        connectAndPreview();
        assertTrue(cfu.changeToTimeLapseMode());
        assertTrue(cfu.isTimeLapseMode());
        String[] intervals = cfu.getSupportTimeLapseInterval();
        // Finds the position of the entry whose text equals the "off" string; the loop ends at the
        // first match.
        int zero = -1;
        for (int i = 0; i < intervals.length && zero < 0; i++) {
            if (intervals[i].equals(app.getString(R.string.off))) {
                zero = i;
            }
        }
        // The interval is set by position, not by text.
        assertTrue(cfu.setTimeLapseInterval(zero));

        tap();
        cfu.startToRecord(handler);
        shadowOf(Looper.getMainLooper()).idle();
        // With the interval off, starting is refused with 126 alone and nothing else is posted.
        assertEquals(List.of(126), messages);

        // zero + 1 picks the entry listed right after "off", which is a non-zero interval.
        assertTrue(cfu.setTimeLapseInterval(zero + 1));
        tap();
        cfu.startToRecord(handler);
        waitForMessage(104);
        tap();
        cfu.stopRecording(handler);
        waitForMessage(106);
    }

    @Test
    public void settings_dateStampRoundTrip() throws Exception {
        // Set by position, read back by the camera's text (the other rows: CameraSettingActivityTest).
        connectAndPreview();
        // Settings are written while the preview is paused, and the assertion checks that the
        // pause itself succeeded.
        assertTrue(cfu.pauseAppPriview(handler));

        cfu.setDateStamp(true);
        assertTrue(cfu.getDateStamp());
        cfu.setDateStamp(false);
        assertFalse(cfu.getDateStamp());
    }

    @Test
    public void playback_cachingProgressFrameTimesAndEnd() throws Exception {
        // A 3-second video, as the camera writes them.
        Files.write(new File(card, "MOV_0001.MP4").toPath(), "SIMVIDEO 3000\n".getBytes(StandardCharsets.US_ASCII));
        connectAndPreview();
        assertTrue(cfu.pauseAppPriview(handler));
        // The list is put in GlobalInfo before the presenter is built, and curfilePosition 0 in
        // the intent points at its first entry.
        GlobalInfo.getInstance().videoInfoList = cfu.getCameraVideosListWithConnected();

        Intent intent = new Intent().putExtra("curfilePosition", 0);
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        MPreview pbView = new MPreview(activity);
        List<String> calls = new CopyOnWriteArrayList<>();
        VideoPresenter presenter = new VideoPresenter(activity);
        // Frame timestamps from the playback view drive the presenter's seek bar updates.
        pbView.addVideoFramePtsChangedListener(presenter::updatePbSeekbar);
        presenter.setView(new RecordingView(calls, pbView));

        assertTrue(calls.contains("startMPreview 1"));
        // The seek bar counts hundredths of a second: the 3000 ms video gives a maximum of 300.
        assertTrue(calls.contains("max 300"));
        // Waits for the loading circle to hide, the secondary progress to reach the full 300, and
        // at least one progress value above 0.
        waitFor(() -> calls.contains("loading false") && calls.contains("second 300")
                && calls.stream().anyMatch(c -> c.startsWith("progress ") && !c.equals("progress 0")));
        // When playback ends, the presenter stops the view and disables the seek bar.
        waitFor(() -> calls.contains("stopMPreview"));
        assertTrue(calls.contains("seekbar false"));
        // Detaches the presenter so it receives no further events once the test ends.
        presenter.removeEventListener();
    }

    /** The playback screen as VideoPresenter sees it; it writes down what it is told. */
    private static class RecordingView implements VideoInterface {
        private final List<String> calls;
        private final MPreview view;

        RecordingView(List<String> calls, MPreview view) {
            this.calls = calls;
            this.view = view;
        }

        public void setTopBarVisibility(int v) { }
        public void setBottomBarVisibility(int v) { }
        public void setTimeLapsedValue(String v) { }
        public void setTimeDurationValue(String v) { }
        public void setSeekBarProgress(int v) { calls.add("progress " + v); }
        public void setSeekBarMaxValue(int v) { calls.add("max " + v); }
        public int getSeekBarProgress() { return 0; }
        public void setSeekBarSecondProgress(int v) { calls.add("second " + v); }
        public void setPlayCircleImageViewVisibility(int v) { }
        public void setPlayBtnSrc(int resid) { }
        public void showLoadingCircle(boolean show) { calls.add("loading " + show); }
        public void setLoadPercent(int v) { }
        public void setVideoNameTxv(String v) { }
        /**
         * Besides recording the call, it starts the real MPreview so frames are decoded and the
         * timestamp listener fires.
         */
        public void startMPreview(MyCamera camera, int mode) {
            calls.add("startMPreview " + mode);
            view.start(camera, mode);
        }
        public void stopMPreview() {
            calls.add("stopMPreview");
            view.stop();
        }
        public void setSeekbarEnabled(boolean enabled) { calls.add("seekbar " + enabled); }
    }
}
