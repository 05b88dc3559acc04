/*
 * Reads and writes one long key in the measurement preferences. A missing key reads as 0, and
 * writes use asynchronous apply.
 */
package measurement;

public class LongPreference {
    private final MeasurementPrefs prefs;
    private final String key;

    public LongPreference(MeasurementPrefs prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    public long get() {
        return prefs.getPrefs().getLong(key, 0L);
    }

    public void set(long value) {
        prefs.getPrefs().edit().putLong(key, value).apply();
    }
}
