/*
 * A task that continues its work on a given ResumeTarget.
 */
package coroutines;

public interface SuspendedTask {
    void resumeIn(ResumeTarget target);
}
