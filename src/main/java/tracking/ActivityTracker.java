/*
 * Keeps a lock-guarded list of activities and a separate current-activity pointer in one
 * process-wide instance. Callers add, remove and set the current activity themselves. Removing the
 * current activity clears the pointer, and exit finishes every listed activity and then resets
 * both.
 */
package tracking;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's registry of live activities and of the one in front; exit() closes them all.
 */
public class ActivityTracker {
    private static final ActivityTracker instance = new ActivityTracker();
    private final List<Activity> activities = new ArrayList<>();
    private Activity currentActivity;

    public static ActivityTracker getInstance() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // No duplicate check: an activity added twice stays listed after one removeActivity, since
        // List.remove drops only the first match.
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public synchronized void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public synchronized Activity getCurrentActivity() {
        return currentActivity;
    }

    public synchronized void exit() {
        // Iterates a copy, so a removeActivity that reaches the list during the loop can't disturb
        // the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
        currentActivity = null;
    }
}
