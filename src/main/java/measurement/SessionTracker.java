package measurement;

public class SessionTracker extends Component {
    public final Timer timer = new Timer();

    public SessionTracker(MeasurementHost owner) {
        super(owner);
    }

    public final class Timer {
        // Begins a session: a new id (its start in seconds) unless one is live, and the activity time.
        public void start() {
            checkOnWorkerThread();
            MeasurementPrefs prefs = owner.prefs;
            long now = owner.clock.millis();
            // An expired or never-set id (0) is replaced, e.g. a now of 12,345,678 ms gives id
            // 12345.
            if (prefs.isSessionExpired(now) || prefs.sessionIdPref.get() == 0L) {
                prefs.sessionIdPref.set(now / 1000L);
            }
            // Activity is stored after the expiry check; storing it first would make the check
            // always see a live session.
            prefs.lastActivityPref.set(now);
        }
    }
}
