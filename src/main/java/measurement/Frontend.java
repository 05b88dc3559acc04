/*
 * Holds the frontend's consent, collection and trigger-URI state, with most methods guarded by
 * checkOnWorkerThread. Consent is applied through setConsent and applyConsent, and collection
 * through setMeasurementEnabled and startCollection. Pending trigger URIs are registered with the
 * platform one at a time by processTriggers, and each result is handed to task type 19 on the
 * scheduler.
 */
package measurement;

import android.adservices.measurement.MeasurementManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.OutcomeReceiver;
import app.tasks.TaskRunnable;
import futures.PendingFuture;
import handlers.TriggerHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public class Frontend extends Component {
    public ConsentSettings consent;
    public FrontendTask tcfTask;
    public TcfPrefListener tcfListener;
    public final ConsentChecker consentChecker;
    public final AtomicReference<String> cachedInstanceId = new AtomicReference<>();
    public FrontendTask triggerFetchTask;
    public EventInterceptor interceptor;
    public boolean collecting;
    /**
     * Set while a trigger registration is in flight, so processTriggers starts at most one at a
     * time.
     */
    public boolean fetchingTriggers;
    public int triggerAttempts = 1;
    /**
     * Triggers waiting to be registered, taken from the front in order. getPendingTriggers returns
     * this same list, so callers add to it directly.
     */
    private final List<TriggerUri> pendingTriggers = new ArrayList<>();

    public Frontend(MeasurementHost owner) {
        super(owner);
        consentChecker = new ConsentChecker(owner);
    }

    public void setConsent(ConsentSettings settings, boolean persist) {
        if (persist) {
            // These keys are the same ones MeasurementPrefs.getConsent reads back, and they are
            // written before the settings take effect in memory.
            owner.prefs.getPrefs().edit().putString("consent_settings", ConsentSettings.encode(settings.values))
                    .putInt("consent_source", settings.source).apply();
        }
        applyConsent(settings);
    }

    public void applyConsent(ConsentSettings settings) {
        consent = settings;
        // Without analytics storage consent, the cached app instance id is dropped until a service
        // call sets it again.
        if (!settings.isGranted(ConsentType.ANALYTICS_STORAGE)) {
            cachedInstanceId.set(null);
        }
    }

    // Runs task type 8 at once (on the worker thread) or posts it there.
    public void setDmaConsent(DmaConsent dma, boolean now) {
        TaskRunnable job = new TaskRunnable(8, dma, this);
        // When now is true, the task runs synchronously on the caller's thread. Otherwise it is
        // queued on the single worker.
        if (now) {
            job.run();
        } else {
            owner.scheduler.post(job);
        }
    }

    public void refreshTcfData() {
        checkOnWorkerThread();
        String tcString = owner.prefs.getListenerPrefs().getString("IABTCF_TCString", null);
        // The stored copy is written only when the TC string changed. A removed string (null) also
        // replaces a stored one.
        if (!Objects.equals(tcString, owner.prefs.tcfPref.get())) {
            owner.prefs.tcfPref.set(tcString);
            owner.logger.debug.log("TCF consent string updated");
        }
    }

    public void startCollection() {
        checkOnWorkerThread();
        collecting = true;
        owner.sessionTracker.timer.start();
    }

    public void setMeasurementEnabled(Boolean enabled, boolean persist) {
        checkOnWorkerThread();
        if (persist) {
            SharedPreferences.Editor edit = owner.prefs.getPrefs().edit();
            (enabled == null ? edit.remove("measurement_enabled") : edit.putBoolean("measurement_enabled", enabled)).apply();
        }
        // False stops collection at once. True starts it only if getState returns 0. Null leaves
        // the in-memory state unchanged.
        if (Boolean.FALSE.equals(enabled)) {
            collecting = false;
        } else if (enabled != null && owner.isEnabled()) {
            startCollection();
        }
    }

    public List<TriggerUri> getPendingTriggers() {
        return pendingTriggers;
    }

    // Registers the next pending trigger; task type 19 handles the outcome on the worker thread.
    public void processTriggers() {
        checkOnWorkerThread();
        if (fetchingTriggers || pendingTriggers.isEmpty()) {
            return;
        }
        // The trigger leaves the list before registration, so a failure does not put it back.
        TriggerUri trigger = pendingTriggers.remove(0);
        fetchingTriggers = true;
        PendingFuture<Object> future = new PendingFuture<>();
        try {
            // Below SDK 33, or when no manager is returned, the IllegalStateException reaches the
            // future like any other error.
            MeasurementManager manager = Build.VERSION.SDK_INT >= 33 ? MeasurementManager.get(owner.context) : null;
            if (manager == null) {
                throw new IllegalStateException("Measurement manager not available");
            }
            manager.registerTrigger(Uri.parse(trigger.uri), owner.scheduler, new OutcomeReceiver<Object, Exception>() {
                @Override
                public void onResult(Object result) {
                    future.set(result);
                }
                @Override
                public void onError(Exception error) {
                    future.setException(error);
                }
            });
        } catch (RuntimeException | LinkageError e) {
            // Runtime and linkage errors are stored in the future instead of escaping, so the same
            // listener handles every outcome.
            future.setException(e);
        }
        // Task type 19 gets the future and a TriggerHandler for this trigger, with the scheduler
        // as the executor.
        future.addListener(new TaskRunnable(19, future, new TriggerHandler(trigger, this)), owner.scheduler);
    }
}
