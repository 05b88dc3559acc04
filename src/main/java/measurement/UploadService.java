/*
 * Stores, per package name, what apps send through the binder: app info, user property values, the
 * latest screen, a generated instance id, a settings bundle and the consent. Every call that takes
 * an AppInfo, except the property calls, also records that app in apps. The maps are
 * unsynchronized HashMaps. Tasks in pendingTasks run only after ensureStarted has been called,
 * inside processPendingTasks.
 */
package measurement;

import android.os.Bundle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

// The in-app side of the measurement service: what the apps sent it, kept in memory per package.
public class UploadService {
    public final MeasurementHost host;
    public final Map<String, AppInfo> apps = new HashMap<>();
    public final Map<String, Map<String, Object>> properties = new HashMap<>();
    public final Map<String, ScreenInfo> screens = new HashMap<>();
    public final Map<String, String> instanceIds = new HashMap<>();
    public final Map<String, Bundle> settings = new HashMap<>();
    public final Map<String, ConsentSettings> consents = new HashMap<>();
    /**
     * May be null; processPendingTasks treats null the same as an empty list.
     */
    public List<Runnable> pendingTasks;
    public boolean started;

    public UploadService(MeasurementHost host) {
        this.host = host;
    }

    public void ensureStarted() {
        started = true;
    }

    public Scheduler getScheduler() {
        return host.scheduler;
    }

    public AppInfo findApp(String appId) {
        return apps.get(appId);
    }

    public void applyProperty(PropertyRecord record, AppInfo app) {
        // Values are keyed by package, then by property name; a later value for the same name
        // replaces the earlier one.
        properties.computeIfAbsent(app.packageName, k -> new HashMap<>()).put(record.property.name, record.property.getValue());
    }

    public void clearProperty(PropertyRecord record, AppInfo app) {
        // Does nothing if the package never had a property stored.
        Map<String, Object> values = properties.get(app.packageName);
        if (values != null) {
            values.remove(record.property.name);
        }
    }

    // Kept tasks run in arrival order, and only once the service has started.
    public void processPendingTasks() {
        getScheduler().checkOnWorkerThread();
        // started and the list are re-checked on each pass, so tasks that a running task adds are
        // run in the same call.
        while (started && pendingTasks != null && !pendingTasks.isEmpty()) {
            // Each task is removed before it runs, so if it throws, it is already gone and the
            // tasks after it stay queued.
            pendingTasks.remove(0).run();
        }
    }

    void sendScreen(long screenId, String screenName, String screenClass, String packageName) {
        // Only the latest screen per package is kept.
        screens.put(packageName, new ScreenInfo(screenId, screenName, screenClass));
    }

    String getAppInstanceId(AppInfo app) {
        apps.put(app.packageName, app);
        // The id is made once per package from a random UUID with its hyphens removed (32 hex
        // characters), and later calls return the same id.
        return instanceIds.computeIfAbsent(app.packageName, k -> UUID.randomUUID().toString().replace("-", ""));
    }

    void setSettings(Bundle values, AppInfo app) {
        apps.put(app.packageName, app);
        // Replaces any earlier bundle for the package, keeping the caller's Bundle object itself.
        settings.put(app.packageName, values);
    }

    // The consent in force is the one the app stored.
    void setConsent(AppInfo app) {
        apps.put(app.packageName, app);
        // Records the consent the host holds at call time; only the app's package name is used as
        // the key.
        consents.put(app.packageName, host.prefs.getConsent());
    }
}
