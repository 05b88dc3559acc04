/*
 * Wraps the measurement SharedPreferences and gives typed access to single keys, stored consent,
 * session timing, per-source trigger timestamps and prefixed settings. Every accessor goes through
 * getPrefs, which calls checkRegistered first. The exception is getListenerPrefs, which opens the
 * app's default preferences file directly.
 */
package measurement;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import java.util.Map;

public class MeasurementPrefs extends Component {
    /**
     * 1,800,000 ms is 30 minutes.
     */
    public static final long SESSION_TIMEOUT_MS = 1_800_000L;
    public SharedPreferences preferences;
    public boolean hasBeenOpened;
    public HealthMonitor healthMonitor;
    public final StringPreference instanceIdPref = new StringPreference(this, "app_instance_id");
    public final StringPreference tcfPref = new StringPreference(this, "stored_tcf_param");
    public final StringPreference rolloutsPref = new StringPreference(this, "feature_rollouts");
    public final LongPreference firstOpenPref = new LongPreference(this, "first_open_time");
    public final LongPreference sessionIdPref = new LongPreference(this, "session_id");
    public final LongPreference lastActivityPref = new LongPreference(this, "last_session_activity");
    public final BooleanPref launchFlag = new BooleanPref("app_launched");
    public final BundlePref storedSettings = new BundlePref();

    public MeasurementPrefs(MeasurementHost owner) {
        super(owner);
    }

    @Override
    protected boolean initLater() {
        return true;
    }

    public SharedPreferences getPrefs() {
        checkRegistered();
        return preferences;
    }

    // The app's default preferences, where a consent tool writes the IABTCF_* values.
    public SharedPreferences getListenerPrefs() {
        return owner.context.getSharedPreferences(owner.context.getPackageName() + "_preferences", 0);
    }

    public ConsentSettings getConsent() {
        // With nothing stored, decode receives null and the source defaults to 100, the same
        // default DmaConsent.parse uses.
        return new ConsentSettings(ConsentSettings.decode(getPrefs().getString("consent_settings", null)),
                getPrefs().getInt("consent_source", 100));
    }

    public void setDeferredCollection(boolean deferred) {
        getPrefs().edit().putBoolean("deferred_analytics_collection", deferred).apply();
    }

    public boolean isSessionExpired(long now) {
        // The test is strictly greater, so exactly 30 minutes since the last activity still counts
        // as live. With no stored activity (0), any current time reads as expired.
        return now - lastActivityPref.get() > SESSION_TIMEOUT_MS;
    }

    // The newest trigger time of each source is kept under "trigger_ts:<source>".
    public SparseArray<Long> getTriggerTimestamps() {
        SparseArray<Long> times = new SparseArray<>();
        for (Map.Entry<String, ?> e : getPrefs().getAll().entrySet()) {
            if (e.getKey().startsWith("trigger_ts:")) {
                // The 11 characters of "trigger_ts:" are stripped, so "trigger_ts:3" becomes key
                // 3. A non-numeric suffix throws NumberFormatException.
                times.put(Integer.parseInt(e.getKey().substring(11)), (Long) e.getValue());
            }
        }
        return times;
    }

    public void setTriggerTimestamp(int source, long timestamp) {
        // Timestamps only move forward, so an older or equal value is ignored. A missing key
        // compares against Long.MIN_VALUE, so any first value above that is written.
        if (timestamp > getPrefs().getLong("trigger_ts:" + source, Long.MIN_VALUE)) {
            getPrefs().edit().putLong("trigger_ts:" + source, timestamp).apply();
        }
    }

    public final class BooleanPref {
        private final String key;
        BooleanPref(String key) {
            this.key = key;
        }

        public void set(boolean value) {
            getPrefs().edit().putBoolean(key, value).apply();
        }
    }

    // Stored settings are kept as "setting:<name>" strings.
    public final class BundlePref {
        public Bundle read() {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, ?> e : getPrefs().getAll().entrySet()) {
                if (e.getKey().startsWith("setting:")) {
                    // The 8-character "setting:" prefix is dropped, and each value becomes its
                    // string form whatever its stored type.
                    bundle.putString(e.getKey().substring(8), String.valueOf(e.getValue()));
                }
            }
            return bundle;
        }
    }
}
