/*
 * Feeds connectivity broadcasts to a ConnectivityMonitor.
 */
package listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import connectivity.ConnectivityMonitor;

// For CONNECTIVITY_ACTION broadcasts.
public class ConnectivityReceiver extends BroadcastReceiver {
    public final ConnectivityMonitor monitor;

    public ConnectivityReceiver(ConnectivityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing no-connectivity extra counts as connected, so report receives true unless the
        // broadcast says otherwise.
        monitor.report(!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
    }
}
