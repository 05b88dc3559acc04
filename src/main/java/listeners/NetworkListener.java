/*
 * Network callback that reports each available network as connected and each lost one as
 * disconnected to a ConnectivityMonitor, which logs only changes.
 */
package listeners;

import android.net.ConnectivityManager;
import android.net.Network;

import connectivity.ConnectivityMonitor;

public class NetworkListener extends ConnectivityManager.NetworkCallback {
    public final ConnectivityMonitor monitor;

    public NetworkListener(ConnectivityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onAvailable(Network network) {
        monitor.report(true);
    }

    @Override
    public void onLost(Network network) {
        monitor.report(false);
    }
}
