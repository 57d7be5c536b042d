/*
 * One static flag links finish() to the pause calls that come after it.
 */
package updating;

import tracking.ActivityTracker;

/**
 * Closes the app after a camera firmware update: finish() records that the update completed, and the
 * next pause of any screen then exits, so that the app starts anew.
 */
public class UpdateFinisher {
    private static boolean updateFinished;

    public static void finish() {
        updateFinished = true;
    }

    public static void handlePause() {
        if (updateFinished) {
            // Cleared before exiting, so one finish() causes exactly one exit; a pause with no
            // earlier finish() does nothing.
            updateFinished = false;
            ActivityTracker.getInstance().exit();
        }
    }
}
