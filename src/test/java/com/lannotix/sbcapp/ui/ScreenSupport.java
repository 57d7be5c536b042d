package com.lannotix.sbcapp.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lannotix.sbcapp.Function.CameraFunctionUtils;
import com.lannotix.wificam.customer.SimulatedCamera;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the screen tests share: a fresh simulated camera and waiting for the app's threads. */
final class ScreenSupport {
    private ScreenSupport() {
    }

    /** A fresh camera whose SD card is the given folder, and CameraFunctionUtils on this test's Application. */
    static void freshCamera(File card) throws Exception {
        System.setProperty("camera.sdcard", card.getPath());
        System.clearProperty("camera.off");
        System.clearProperty("camera.product");
        SimulatedCamera.reset();
        // the host's part: MediaPlayer.create gives a player for the raw sounds
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // each test has its own Application; the singleton keeps the first one it is given
        Field instance = CameraFunctionUtils.class.getDeclaredField("mCameraOprate");
        instance.setAccessible(true);
        instance.set(null, null);
        CameraFunctionUtils.init(RuntimeEnvironment.getApplication());
    }

    /** Connects as ProductActivity does. */
    static void connect() throws InterruptedException {
        final boolean[] connected = {false};
        CameraFunctionUtils.getInstance().connectCamera("127.0.0.1", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                connected[0] = msg.what == 4;
            }
        });
        waitFor(() -> connected[0]);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the camera buttons' double-tap guard pass. */
    static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
