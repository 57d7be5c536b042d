/*
 * Registers at most one SDK listener per event id or property code and turns each notification
 * into a Handler message through messageFor. add looks up the current camera and builds a listener
 * that captures the id it was registered under. It registers that listener with the camera's
 * control client and stores the control and the listener together in a Registration. del removes
 * the entry and unregisters from the stored control, so removal reaches the client used at
 * registration even after the current camera has changed. Plain events and property-change events
 * are kept in separate maps, so the same number may be registered once in each.
 */
package com.lannotix.sbcapp.Model.Implement;

import android.os.Handler;

import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.lannotix.sbcapp.SdkApi.CameraProperties;
import com.lannotix.wificam.customer.ICatchWificamControl;
import com.lannotix.wificam.customer.ICatchWificamListener;
import com.lannotix.wificam.customer.type.ICatchEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Passes the camera's events to a Handler as message codes (arg1 is the event's first value):
 * <pre>
 * event  1  battery low                       -> 0
 * event 17  SD card full                      -> 4
 * event 33  recording stopped by the camera   -> 5
 * event 34  capture started                   -> none
 * event 35  capture complete                  -> 1
 * event 36  recording started                 -> none
 * event 81  time-lapse video stopped by the camera -> 9
 * event 82  time-lapse still stopped by the camera -> 9 (the app starts no time-lapse still)
 * event 96  firmware update checked           -> 25
 * event 97  firmware update completed         -> 13
 * event 98  camera powers off after an update -> 14
 * event 99  firmware update failed            -> 27
 * event 100 firmware checksum error           -> 26
 * event 103 file added                        -> none
 * property 20481 (0x5001) battery level changed -> 0
 * property 14081 (0x3701) camera mode changed to still (1) -> 118
 * </pre>
 * Listeners are registered with the camera current at the time of the call.
 */
public class SDKEvent {
    /**
     * Receives every message; sendToTarget delivers each one on this handler's own thread,
     * whichever thread the listener ran on.
     */
    private final Handler handler;
    private final Map<Integer, Registration> eventListeners = new HashMap<>();
    private final Map<Integer, Registration> customizeListeners = new HashMap<>();

    public SDKEvent(Handler handler) {
        this.handler = handler;
    }

    /**
     * Returns -1 for ids that produce no message, and the listener drops those. Property changes
     * are told apart by the code they were registered under: the battery level always maps to 0,
     * while 14081 maps to 118 only when the new value is 1 (value 1 gives 118, value 0 gives -1).
     */
    static int messageFor(int eventId, boolean customize, int value) {
        if (customize) {
            if (eventId == CameraProperties.BATTERY_LEVEL) {
                return 0;
            }
            return eventId == 14081 && value == 1 ? 118 : -1;
        }
        switch (eventId) {
            case 1:
                return 0;
            case 35:
                return 1;
            case 17:
                return 4;
            case 33:
                return 5;
            case 81:
            case 82:
                return 9;
            case 96:
                return 25;
            case 97:
                return 13;
            case 98:
                return 14;
            case 99:
                return 27;
            case 100:
                return 26;
            default:
                return -1;
        }
    }

    public void addEventListener(int sdkEventId) {
        add(sdkEventId, false);
    }

    public void delEventListener(int sdkEventId) {
        del(sdkEventId, false);
    }

    public void addCustomizeEvent(int propertyCode) {
        add(propertyCode, true);
    }

    public void delCustomizeEventListener(int propertyCode) {
        del(propertyCode, true);
    }

    private void add(final int id, final boolean customize) {
        Map<Integer, Registration> map = customize ? customizeListeners : eventListeners;
        MyCamera camera = GlobalInfo.getInstance().getCurrentCamera();
        // Does nothing for an id this map already holds, so a second add keeps the first listener.
        // It also does nothing with no camera, or before initCamera has set the camera's control
        // client.
        if (map.containsKey(id) || camera == null || camera.getControlClient() == null) {
            return;
        }
        ICatchWificamListener listener = new ICatchWificamListener() {
            @Override
            public void eventNotify(ICatchEvent event) {
                // Uses the id captured at registration, not anything read from the event, and
                // passes the event's first integer both to the mapping and as arg1.
                int what = messageFor(id, customize, event.getIntValue1());
                if (what >= 0) {
                    handler.obtainMessage(what, event.getIntValue1(), 0).sendToTarget();
                }
            }
        };
        Registration registration = new Registration(camera.getControlClient(), listener);
        if (customize) {
            registration.control.addCustomizeEventListener(id, listener);
        } else {
            registration.control.addEventListener(id, listener);
        }
        map.put(id, registration);
    }

    private void del(int id, boolean customize) {
        // Removing first means a second del of the same id finds nothing and returns without
        // calling the SDK.
        Registration registration = (customize ? customizeListeners : eventListeners).remove(id);
        if (registration == null) {
            return;
        }
        if (customize) {
            registration.control.delCustomizeEventListener(id, registration.listener);
        } else {
            registration.control.delEventListener(id, registration.listener);
        }
    }

    /**
     * Keeps the exact client and listener instance used at registration, since removal needs both.
     */
    private static class Registration {
        final ICatchWificamControl control;
        final ICatchWificamListener listener;

        Registration(ICatchWificamControl control, ICatchWificamListener listener) {
            this.control = control;
            this.listener = listener;
        }
    }
}
