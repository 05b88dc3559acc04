/*
 * Binds to the app's measurement service and runs calls on it from the worker thread. While no
 * service is connected, calls wait in kept. connected runs the waiting calls in order once a
 * binder arrives, and a disconnect clears service and rebinds at once.
 */
package measurement;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

public class ServiceClient extends Component {
    public volatile MeasurementService service;
    public ScheduledExecutorService reconnectExecutor;
    public long lastUsed;
    /**
     * Tasks waiting for a connection, run first in, first out.
     */
    private final List<Runnable> kept = new ArrayList<>();
    private ServiceConnectionHandler connection;

    public ServiceClient(MeasurementHost owner) {
        super(owner);
    }

    public void runWithService(Runnable task) {
        checkOnWorkerThread();
        if (service != null) {
            task.run();
            return;
        }
        kept.add(task);
        // Binding starts only when none is pending, so many queued tasks share one bind.
        if (connection == null) {
            reconnect();
        }
    }

    public void reconnect() {
        // The previous binding is dropped first, so at most one handler stays bound, and service
        // stays null until connected runs.
        disconnect();
        ServiceConnectionHandler handler = new ServiceConnectionHandler(this);
        if (owner.context.bindService(new Intent().setClassName(owner.context, MeasurementUtils.SERVICE), handler, Context.BIND_AUTO_CREATE)) {
            connection = handler;
        } else {
            // On failure, connection stays null, so the next runWithService tries again, and
            // queued tasks stay in kept.
            owner.logger.error.log("Unable to bind to the measurement service");
        }
    }

    public void disconnect() {
        service = null;
        if (connection != null) {
            owner.context.unbindService(connection);
            connection = null;
        }
    }

    public void reset() {
        // Drops queued tasks without touching the binding.
        kept.clear();
    }

    // The connected service reads DMA consent itself from version 130000 on.
    public boolean supportsDma() {
        // For example, version 130000 passes and 129999 does not.
        return owner.getIdentity().dynamiteVersion >= MeasurementConfig.SDK_VERSION;
    }

    public boolean canSendLocally() {
        return owner.config.isServiceSide() || MeasurementUtils.isServiceEnabled(owner.context);
    }

    public AppInfo buildAppInfo(boolean unused) {
        AppIdentity identity = owner.getIdentity();
        // The argument does not affect the result.
        return new AppInfo(identity.packageName, identity.googleAppId, identity.versionName);
    }

    public void afterScreenSent() {
        lastUsed = owner.clock.millis();
    }

    void connected(MeasurementService connectedService) {
        checkOnWorkerThread();
        // A binder of the wrong type arrives here as null. The queue is kept for a later
        // connection.
        if (connectedService == null) {
            owner.logger.error.log("Service connected with an unknown binder");
            return;
        }
        service = connectedService;
        owner.logger.verbose.log("Connected to the measurement service");
        while (!kept.isEmpty()) {
            // Each task is removed before it runs, so any work it queues through runWithService
            // runs directly, because service is now set.
            kept.remove(0).run();
        }
    }

    public void handleDisconnected(ComponentName name) {
        checkOnWorkerThread();
        service = null;
        owner.logger.verbose.logValue(name, "Disconnected from the measurement service");
        reconnect();
    }

    public void requestInstanceId(AtomicReference<String> result) {
        runWithService(new ServiceTask(this, 0, result));
    }

    public void sendSettings(Bundle settings) {
        runWithService(new ServiceTask(this, 2, settings));
    }
}
