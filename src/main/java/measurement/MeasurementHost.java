/*
 * Owns the measurement components and registers seven of them in a fixed order in its constructor.
 * The rest are reached through ensure* checks, which throw IllegalStateException when a component
 * is null or not initialized. getState decides whether collection is on from manifest meta-data,
 * stored preferences, a boolean resource and stored consent. canUpload checks permissions and
 * manifest components.
 */
package measurement;

import android.content.Context;
import android.content.res.Resources;
import device.PackageChecks;
import java.time.Clock;
import java.util.concurrent.atomic.AtomicInteger;

public class MeasurementHost implements ScheduledComponent {
    public final Context context;
    public final Clock clock = Clock.systemUTC();
    /**
     * Taken from the UTC clock, in epoch milliseconds, when the host is built.
     */
    public final long firstOpenTime;
    public int componentCount;
    public final AtomicInteger initializedComponents = new AtomicInteger();
    public Scheduler scheduler;
    public Logger logger;
    public MeasurementPrefs prefs;
    public MeasurementUtils utils;
    public MeasurementConfig config;
    public Frontend frontend;
    public SessionTracker sessionTracker;
    // Created by task type 4.
    public DeviceComponent deviceComponent;
    public AppIdentity identity;
    public StorageComponent storageComponent;
    public ServiceClient serviceClient;
    public UploadJobScheduler uploadScheduler;
    public volatile boolean ready;
    public String appIdOverride;

    public MeasurementHost(Context context) {
        this.context = context;
        firstOpenTime = clock.millis();
        (scheduler = new Scheduler(this)).registerComponent();
        (logger = new Logger(this)).registerComponent();
        (config = new MeasurementConfig(this)).registerComponent();
        (prefs = new MeasurementPrefs(this)).registerComponent();
        (utils = new MeasurementUtils(this)).registerComponent();
        (frontend = new Frontend(this)).registerComponent();
        (sessionTracker = new SessionTracker(this)).registerComponent();
    }

    /**
     * Throws when the component field is still null, and otherwise returns it so the call can be
     * chained.
     */
    public static <T> T ensureCreated(T component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
        return component;
    }

    public static void ensureInitialized(Component component) {
        ensureCreated(component);
        if (!component.initialized) {
            throw new IllegalStateException("Component not initialized: " + component.getClass().getName());
        }
    }

    /**
     * Performs exactly the ensureInitialized check.
     */
    public static void ensureRegistered(Component component) {
        ensureInitialized(component);
    }

    /**
     * Performs exactly the ensureInitialized check.
     */
    public static void ensureAvailable(Component component) {
        ensureInitialized(component);
    }

    @Override
    public void ensureActive() {
        // The host counts as active once its scheduler is initialized.
        ensureInitialized(scheduler);
    }

    @Override
    public Scheduler getScheduler() {
        return scheduler;
    }

    public AppIdentity getIdentity() {
        ensureRegistered(identity);
        return identity;
    }

    public ServiceClient getServiceClient() {
        ensureRegistered(serviceClient);
        return serviceClient;
    }

    public StorageComponent getDataStore() {
        ensureRegistered(storageComponent);
        return storageComponent;
    }

    public boolean isEnabled() {
        return getState() == 0;
    }

    // 0 when collection is enabled, else the first reason that applies.
    public int getState() {
        // A true deactivated flag in meta-data wins over every later check.
        if (Boolean.TRUE.equals(config.readBoolean("firebase_analytics_collection_deactivated"))) {
            return 1;
        }
        // A missing stored value counts as enabled.
        if (!prefs.getPrefs().getBoolean("measurement_enabled", true)) {
            return 3;
        }
        // Order matters here: with measurement_enabled stored false and this flag also false, the
        // result is 3, not 4.
        if (Boolean.FALSE.equals(config.readBoolean("firebase_analytics_collection_enabled"))) {
            return 4;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier("google_app_measurement_enable", "bool", context.getPackageName());
        // An id of 0 means the resource is not defined, which does not block collection.
        if (id != 0 && !res.getBoolean(id)) {
            return 6;
        }
        if (Boolean.FALSE.equals(config.readBoolean("firebase_data_collection_default_enabled"))) {
            return 7;
        }
        // When no switch disables collection, stored analytics consent, read fresh from prefs,
        // decides between 0 and 8.
        return prefs.getConsent().isGranted(ConsentType.ANALYTICS_STORAGE) ? 0 : 8;
    }

    public boolean canUpload() {
        // Both network permissions are required. After that, the check passes for an instant app,
        // in service-side mode, or when both the manifest receiver and service are enabled.
        return utils.hasPermission("android.permission.INTERNET")
                && utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")
                && (PackageChecks.of(context).isInstantApp() || config.isServiceSide()
                || (MeasurementUtils.isReceiverEnabled(context) && MeasurementUtils.isServiceEnabled(context)));
    }
}
