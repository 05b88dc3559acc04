/*
 * Tracks whether the network is connected; ConnectivityReceiver and NetworkListener feed it
 * through report.
 */
package connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

public class ConnectivityMonitor {
    public final Context context;
    public final ConnectivityManager connectivityManager;
    public volatile boolean connected;

    public ConnectivityMonitor(Context context) {
        this.context = context;
        this.connectivityManager = context.getSystemService(ConnectivityManager.class);
    }

    public void report(boolean nowConnected) {
        // Only a change sets the flag and logs, so repeated reports of the same state stay silent;
        // the flag is volatile for readers on other threads.
        if (connected != nowConnected) {
            connected = nowConnected;
            Log.d("ConnectivityMonitor", nowConnected ? "Network connected" : "Network lost");
        }
    }
}
