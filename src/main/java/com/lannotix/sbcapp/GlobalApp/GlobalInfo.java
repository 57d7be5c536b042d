/*
 * Holds process-wide state in one lazily created instance: the current camera and front activity,
 * device flags, cached file lists and a thumbnail cache. It also runs a main-thread check every
 * three seconds that finishes the front activity once the camera's session loses its Wi-Fi
 * connection. It keeps one SDK listener per event id, and those listeners update isSDCardExists.
 * With no current camera the check just keeps rescheduling itself.
 */
package com.lannotix.sbcapp.GlobalApp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.util.SparseArray;

import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.lannotix.wificam.customer.ICatchWificamListener;
import com.lannotix.wificam.customer.ICatchWificamSession;
import com.lannotix.wificam.customer.type.ICatchEvent;
import com.lannotix.wificam.customer.type.ICatchFile;

import java.util.List;

/**
 * What the whole app shares: the connected camera, the Activity in front, the device flags, the
 * camera's file lists and their thumbnails, and the session-wide camera events.
 */
public class GlobalInfo {
    /** The SDK event of an SD card put in (intValue1 1) or taken out (0). */
    public static final int EVENT_SD_CARD = 19;
    /**
     * Period of the connection check; the first run also waits this long after startConnectCheck.
     */
    private static final long CONNECT_CHECK_PERIOD_MS = 3000;
    private static GlobalInfo instance;

    /** Frame rate of the live preview stream, as the camera reports it. */
    public static int curFps;

    /** Preferences key of the app password. */
    public final String PWD = "app_password";

    public boolean isEp7;
    public boolean isEp7Device;
    public boolean isEp8Device;
    public boolean isEp6PlusDevice;
    /**
     * Set by GlobalEventListener from EVENT_SD_CARD events: true only while the last such event
     * reported value 1.
     */
    public volatile boolean isSDCardExists;
    public volatile boolean isDownloading;

    public List<ICatchFile> videoInfoList;
    public List<ICatchFile> photoInfoList;
    public LruCache<Integer, Bitmap> mLruCache;

    /**
     * Volatile so the connection check and other threads see the camera set by setCurrentCamera.
     */
    private volatile MyCamera currentCamera;
    private Activity currentApp;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by event id; holds the very listener registered with the SDK so delEventListener can
     * remove that same object.
     */
    private final SparseArray<ICatchWificamListener> eventListeners = new SparseArray<>();

    /**
     * While the check runs, a camera that no longer answers closes the screen showing it, which
     * stops its preview and disconnects it.
     */
    private final Runnable connectCheck = new Runnable() {
        @Override
        public void run() {
            MyCamera camera = currentCamera;
            // A lost connection finishes the front activity once and stops rescheduling, so the
            // check must be started again for the next camera.
            if (camera != null && !camera.getSDKsession().checkWifiConnection()) {
                if (currentApp != null && !currentApp.isFinishing()) {
                    currentApp.finish();
                }
                return;
            }
            mainHandler.postDelayed(this, CONNECT_CHECK_PERIOD_MS);
        }
    };

    private GlobalInfo() {
    }

    public static synchronized GlobalInfo getInstance() {
        if (instance == null) {
            instance = new GlobalInfo();
        }
        return instance;
    }

    public MyCamera getCurrentCamera() {
        return currentCamera;
    }

    public void setCurrentCamera(MyCamera camera) {
        this.currentCamera = camera;
    }

    public Activity getCurrentApp() {
        return currentApp;
    }

    public void setCurrentApp(Activity activity) {
        this.currentApp = activity;
    }

    /** Starts the periodic connection check; starting it again restarts it. */
    public void startConnectCheck() {
        // Removing any pending run first keeps a single chain of checks even when started twice.
        mainHandler.removeCallbacks(connectCheck);
        mainHandler.postDelayed(connectCheck, CONNECT_CHECK_PERIOD_MS);
    }

    public void stopConnectCheck() {
        mainHandler.removeCallbacks(connectCheck);
    }

    /**
     * Listens to a camera event that comes with or without a session (the SDK keeps one list of
     * these for all sessions, so isCustomize does not change where it is registered). Adding an
     * event twice keeps one listener.
     */
    public void addEventListener(int eventId, boolean isCustomize) {
        // Locked so two callers cannot both see no listener and register twice for one event.
        synchronized (eventListeners) {
            if (eventListeners.get(eventId) != null) {
                return;
            }
            ICatchWificamListener listener = new GlobalEventListener();
            eventListeners.put(eventId, listener);
            ICatchWificamSession.addEventListener(eventId, listener);
        }
    }

    public void delEventListener(int eventId, boolean isCustomize) {
        synchronized (eventListeners) {
            ICatchWificamListener listener = eventListeners.get(eventId);
            if (listener != null) {
                // Removed from the map before unregistering; deleting an event that was never
                // added does nothing.
                eventListeners.remove(eventId);
                ICatchWificamSession.delEventListener(eventId, listener);
            }
        }
    }

    private class GlobalEventListener implements ICatchWificamListener {
        @Override
        public void eventNotify(ICatchEvent event) {
            // Other event ids reaching this listener are ignored.
            if (event.getEventId() == EVENT_SD_CARD) {
                isSDCardExists = event.getIntValue1() == 1;
            }
        }
    }
}
