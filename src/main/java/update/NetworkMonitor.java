/*
 * Tracks connectivity in one volatile flag that anyone can read without locking. init sets the
 * flag once from the current state, then registers a receiver on the application context that
 * recomputes it on every connectivity broadcast. Before init the flag is false, and calling init
 * again registers another receiver.
 */
package update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Follows the phone's network state: connected is true while a network is connected. init
 * starts it listening.
 */
public class NetworkMonitor {
    private static final NetworkMonitor instance = new NetworkMonitor();

    /**
     * Written on the main thread by the receiver and read from any thread, hence volatile.
     */
    public volatile boolean connected;

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        instance.update(app);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                instance.update(context);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void update(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which reads as disconnected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        connected = info != null && info.isConnected();
    }
}
