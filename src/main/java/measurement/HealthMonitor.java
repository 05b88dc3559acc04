/*
 * Holds a prefs reference, three key names and an interval, with no behavior.
 */
package measurement;

public class HealthMonitor {
    public MeasurementPrefs prefs;
    public String startKey, countKey, valueKey;
    public long interval;
}
