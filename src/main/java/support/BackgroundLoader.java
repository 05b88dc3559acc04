/*
 * Holds a load's work, its executor, its listener, and the current and cancelling tasks.
 */
package support;

import androidx.lifecycle.A_2;
import loaders.LoadTask;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class BackgroundLoader {
    public final Callable<?> work;
    public final Executor executor;
    public A_2 listener;
    public LoadTask currentTask;
    public LoadTask cancellingTask;
    public boolean abandoned;

    public BackgroundLoader(Callable<?> work, Executor executor, A_2 listener) {
        this.work = work;
        this.executor = executor;
        this.listener = listener;
    }

    public void executePendingTask() {
        LoadTask task = currentTask;
        // A task starts only when no cancellation is pending and it is still in state 0; it is
        // moved to state 1 before executing, so a repeated call skips it.
        if (cancellingTask == null && task != null && task.state == 0) {
            task.state = 1;
            executor.execute(task);
        }
    }
}
