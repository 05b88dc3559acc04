/*
 * Lets work check that its owner is active and reach its scheduler.
 */
package measurement;

public interface ScheduledComponent {
    void ensureActive();
    Scheduler getScheduler();
}
