/*
 * Defines each flag as a typed name and default. A caller reads a meta-data override, if there is
 * one, and passes it to get, which falls back to the default when the override is null.
 */
package measurement;

// Measurement flags and their defaults. A flag's name is also its meta-data override key.
public final class Flags {
    /**
     * 86,400,000 ms is 24 hours.
     */
    public static final Flag<Long> HEALTH_MONITOR_DURATION = new Flag<>("measurement.health_monitor_duration", 86_400_000L);
    public static final Flag<Long> UPLOAD_DELAY = new Flag<>("measurement.upload_delay", 5_000L);
    public static final Flag<Boolean> TRIGGER_URIS = new Flag<>("measurement.trigger_uris", true);
    /**
     * This value is in seconds, unlike the millisecond flags around it.
     */
    public static final Flag<Integer> BOOT_WAIT_SECONDS = new Flag<>("measurement.boot_wait_seconds", 60);
    public static final Flag<Long> RECONNECT_DELAY = new Flag<>("measurement.reconnect_delay", 60_000L);

    public static final class Flag<T> {
        public final String name;
        private final T defaultValue;
        Flag(String name, T defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        public T get(T override) {
            return override != null ? override : defaultValue;
        }
    }
}
