/*
 * Runs one call, chosen by kind, on the client's current service. The app info comes from arg when
 * it is an AppInfo, and is otherwise built from the app identity.
 */
package measurement;

import android.os.Bundle;
import android.os.RemoteException;
import java.util.concurrent.atomic.AtomicReference;

// A call on the connected service: 0 app instance id (into arg), 1 consent (arg: app info or null), 2 settings (arg).
public class ServiceTask implements Runnable {
    public final ServiceClient client;
    public final int kind;
    public final Object arg;

    public ServiceTask(ServiceClient client, int kind) {
        this(client, kind, null);
    }

    public ServiceTask(ServiceClient client, int kind, Object arg) {
        this.client = client;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // Read once. runWithService runs this task only after service is set.
        MeasurementService service = client.service;
        AppInfo app = arg instanceof AppInfo ? (AppInfo) arg : client.buildAppInfo(false);
        try {
            if (kind == 0) {
                String id = service.getAppInstanceId(app);
                ((AtomicReference<String>) arg).set(id);
                client.owner.frontend.cachedInstanceId.set(id);
            } else if (kind == 1) {
                service.setConsent(app);
            } else {
                service.setSettings((Bundle) arg, app);
            }
        } catch (RemoteException e) {
            // Remote failures are only logged, so for kind 0 the caller's reference stays
            // unchanged.
            client.owner.logger.error.logValue(e, "Failed to call the measurement service");
        }
    }
}
