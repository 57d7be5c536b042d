/*
 * Shared helpers for Robolectric screen tests that drive the app against the in-process
 * SimulatedCamera. freshCamera has to run first in each test: it points the camera's card at a
 * folder, resets the camera and rebinds the CameraFunctionUtils singleton to the test's
 * Application. connect then opens a session through that singleton. The waitFor methods poll a
 * condition while advancing the main looper, so Handler messages posted from the camera's threads
 * get delivered. The remaining helpers walk the activity's view tree to reach grids, cell ticks,
 * toasts and the latest dialog.
 */
package com.lannotix.sbcapp.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.lannotix.sbcapp.Function.CameraFunctionUtils;
import com.lannotix.wificam.customer.SimulatedCamera;
import com.prinonex.remotecamera.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** What the screen tests share: a fresh simulated camera, waiting for the app's threads, the galleries' grids. */
final class ScreenSupport {
    private ScreenSupport() {
    }

    /** A fresh camera whose SD card is the given folder, and CameraFunctionUtils on this test's Application. */
    static void freshCamera(File card) throws Exception {
        System.setProperty("camera.sdcard", card.getPath());
        // Clearing camera.off lets openSession succeed. Clearing camera.product restores the
        // default product name, which defaults() also uses to build the Wi-Fi name.
        System.clearProperty("camera.off");
        System.clearProperty("camera.product");
        // This comes after the properties are cleared, so the factory settings it writes, such as
        // the Wi-Fi name, use the default product rather than one a previous test set.
        SimulatedCamera.reset();
        // the host's part: MediaPlayer.create gives a player for the raw sounds
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // each test has its own Application; the singleton keeps the first one it is given
        Field instance = CameraFunctionUtils.class.getDeclaredField("mCameraOprate");
        instance.setAccessible(true);
        // A null static field drops the instance bound to an earlier test's Application, so init
        // below can bind this test's one.
        instance.set(null, null);
        CameraFunctionUtils.init(RuntimeEnvironment.getApplication());
    }

    /** Connects as ProductActivity does. */
    static void connect() throws InterruptedException {
        // This is an array so the anonymous handler can write the flag that the lambda below
        // reads.
        final boolean[] connected = {false};
        CameraFunctionUtils.getInstance().connectCamera("127.0.0.1", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only a message whose what is 4 sets the flag. Any later message with another
                // code sets it back to false.
                connected[0] = msg.what == 4;
            }
        });
        // The handler runs on the main looper, so this waitFor must run that looper or the flag
        // never changes.
        waitFor(() -> connected[0]);
    }

    /** Polls for at most 30 s, running the main looper 50 ms on between polls. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, true);
    }

    /** Polls for at most 30 s; without runLooper the main thread's queue stays as it is. */
    static void waitFor(BooleanSupplier done, boolean runLooper) throws InterruptedException {
        // This is a 30000 ms real-time deadline. The assert fails the test with "timed out" once
        // it passes while done is still false.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives background threads real time to work. idleFor then advances
            // Robolectric's main-looper clock by 50 ms and runs whatever became due.
            Thread.sleep(20);
            if (runLooper) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        }
    }

    /** Lets the camera buttons' double-tap guard pass. */
    static void pause() {
        // This advances only Robolectric's main-looper clock. No real time passes, so the
        // simulated camera's own timers do not move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static void writeJpeg(File file) throws Exception {
        // This writes an all-black 64x48 JPEG. It is a real image, so the simulated camera's width
        // lookup reads 64 from it.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    static boolean toasted(int resId) {
        // True only when the most recent toast shows exactly that string. An earlier toast with
        // the text does not count.
        return RuntimeEnvironment.getApplication().getString(resId).equals(ShadowToast.getTextOfLatestToast());
    }

    /** The views of a type below view, in layout order. */
    static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        // A matching view is collected without searching inside it. Otherwise groups are walked
        // depth first, so the list is in pre-order of the tree.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** The grid of a gallery page. */
    static GridView grid(Activity activity, int page) {
        // page is an index into the grids in depth-first order, not an id: page 0 is the first
        // GridView found.
        List<GridView> found = find(activity.getWindow().getDecorView(), GridView.class, new ArrayList<>());
        // Null when there are too few grids, e.g. page 1 while only one grid exists.
        return found.size() > page ? found.get(page) : null;
    }

    static int count(Activity activity, int page) {
        GridView grid = grid(activity, page);
        // -1 means there is no grid or no adapter yet, which tests can tell apart from an empty
        // gallery's 0.
        return grid == null || grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
    }

    /** Taps the select tick of a cell. */
    static void check(Activity activity, int page, int position) throws InterruptedException {
        // GridView only has children for the cells it has laid out, and position indexes those
        // children, not the adapter. So this waits until the cell's view exists.
        waitFor(() -> grid(activity, page).getChildCount() > position);
        grid(activity, page).getChildAt(position).findViewById(R.id.item_rv_filelist_cb).performClick();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This runs what the click posted to the main queue, so the dialog's effect is in place
        // for the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
