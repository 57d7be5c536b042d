/*
 * Creates one SDKEvent bound to the caller's handler and registers it at construction for event
 * ids 96 through 100 inclusive, five ids in all. removeEvent unregisters a single id through that
 * same SDKEvent.
 */
package firmware;

import android.os.Handler;

import com.lannotix.sbcapp.Model.Implement.SDKEvent;

/**
 * Listens to the camera's firmware-update events 96 to 100 for the firmware screen, passing them
 * to its handler as SDKEvent's table says; removeEvent stops listening to one of them. With no
 * camera connected nothing is registered.
 */
public class FirmwareController {
    private final SDKEvent sdkEvent;

    public FirmwareController(Handler handler) {
        sdkEvent = new SDKEvent(handler);
        for (int eventId = 96; eventId <= 100; eventId++) {
            sdkEvent.addEventListener(eventId);
        }
    }

    public void removeEvent(int eventId) {
        sdkEvent.delEventListener(eventId);
    }
}
