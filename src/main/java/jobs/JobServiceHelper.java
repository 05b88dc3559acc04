package jobs;

import android.app.Service;

// Runs upload work for the app's job service (jobs 15, 16).
public final class JobServiceHelper {
    /**
     * Set once; the helper works through this service.
     */
    public final Service service;

    public JobServiceHelper(Service service) {
        this.service = service;
    }
}
