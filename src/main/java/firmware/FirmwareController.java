package firmware;

import java.util.HashSet;
import java.util.Set;

/**
 * The camera firmware-update events the firmware screen listens to; removeEvent stops listening
 * to one of them. Nothing in the app registers any yet: the firmware screen's handler has no sender.
 */
public class FirmwareController {
    private final Set<Integer> events = new HashSet<>();

    public void removeEvent(int eventId) {
        events.remove(eventId);
    }
}
