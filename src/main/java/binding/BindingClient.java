/*
 * Bundles what BindingConnection needs to reach a service: the context that binds, the service
 * Intent, and the executor that sends queued requests.
 */
package binding;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ScheduledExecutorService;

public class BindingClient {
    public final Context context;
    public final Intent service;
    public final ScheduledExecutorService executor;

    public BindingClient(Context context, Intent service, ScheduledExecutorService executor) {
        this.context = context;
        this.service = service;
        this.executor = executor;
    }
}
