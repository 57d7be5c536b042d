/*
 * Holds a static on/off switch set through setEnabled, and shows a dialog that sends the user to
 * the network settings.
 */
package update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import com.prinonex.remotecamera.R;

/**
 * Firmware updates: whether they may be offered (off while the firmware screen is open), and
 * the prompt that asks the user to turn the network on.
 */
public class UpdateManager {
    private static final UpdateManager instance = new UpdateManager();
    /**
     * Static and shared by all callers; starts true.
     */
    private static boolean enabled = true;

    public static UpdateManager getInstance() {
        return instance;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public void promptNetwork(Activity activity) {
        // Built on the given activity, which must therefore still be showing. The positive button
        // opens the system wireless settings; cancel has no listener and only dismisses.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.network_prompt)
                .setPositiveButton(R.string.network_settings, (dialog, which) ->
                        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
