/*
 * Handles one trigger registration's result. On success it stores the trigger's timestamp for its
 * source in prefs. On failure it logs, puts the trigger back at the head of the frontend's pending
 * list, clears the fetching flag and schedules the frontend's fetch task with exponential backoff,
 * creating that task if absent.
 */
package handlers;

import measurement.EventInterceptor;
import measurement.Frontend;
import measurement.FrontendTask;
import measurement.Logger;
import measurement.MeasurementHost;
import measurement.MeasurementPrefs;
import measurement.TriggerUri;

// The outcome of registering one trigger URI with the platform (TaskRunnable task type 19).
public final class TriggerHandler implements EventInterceptor {
    // A failed registration is retried after RETRY_BASE_MS * 2^attempts, at most RETRY_MAX_MS.
    public static final long RETRY_BASE_MS = 1000L;
    public static final long RETRY_MAX_MS = 300_000L;
    /**
     * Cast back to TriggerUri and Frontend at each use.
     */
    public Object first;
    public Object second;

    public TriggerHandler(TriggerUri trigger, Frontend frontend) {
        this.first = trigger;
        this.second = frontend;
    }

    public void onSucceeded() {
        TriggerUri trigger = (TriggerUri) first;
        MeasurementPrefs prefs = ((Frontend) second).owner.prefs;
        MeasurementHost.ensureCreated(prefs);
        prefs.setTriggerTimestamp(trigger.source, trigger.timestamp);
    }

    public void onFailure(Throwable error) {
        TriggerUri trigger = (TriggerUri) first;
        Frontend frontend = (Frontend) second;
        MeasurementHost host = frontend.owner;
        Logger logger = host.logger;
        MeasurementHost.ensureInitialized(logger);
        logger.error.logValues("Failed to register trigger URI", trigger.uri, error);
        frontend.fetchingTriggers = false;
        frontend.getPendingTriggers().add(0, trigger);
        if (frontend.triggerFetchTask == null) {
            frontend.triggerFetchTask = new FrontendTask(frontend, host, 0);
        }
        // The shift is capped at 20 so it cannot overflow; attempts 3 gives 8000 ms, and attempts
        // 9 gives 512000, clamped to 300000.
        frontend.triggerFetchTask.schedule(Math.min(RETRY_BASE_MS << Math.min(frontend.triggerAttempts, 20), RETRY_MAX_MS));
        frontend.triggerAttempts++;
    }

    @Override
    public String toString() {
        return "TriggerHandler{" + ((TriggerUri) first).uri + "}";
    }
}
