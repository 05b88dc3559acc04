/*
 * Receives service connection callbacks and hands them to the worker thread. A connection goes to
 * ServiceClient.connected, and a disconnect goes to task type 13.
 */
package measurement;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import app.tasks.TaskRunnable;

public class ServiceConnectionHandler implements ServiceConnection {
    public final ServiceClient client;

    public ServiceConnectionHandler(ServiceClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // A binder that is not a MeasurementService becomes null, which connected logs and
        // ignores.
        MeasurementService service = binder instanceof MeasurementService ? (MeasurementService) binder : null;
        client.owner.scheduler.post(() -> client.connected(service));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.owner.scheduler.post(new TaskRunnable(13, name, this));
    }
}
