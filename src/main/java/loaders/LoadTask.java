/*
 * Runs a BackgroundLoader's work and posts the result to the main looper as a type-20
 * TaskRunnable.
 */
package loaders;

import android.os.Handler;
import android.os.Looper;

import app.tasks.TaskRunnable;
import support.BackgroundLoader;

import java.util.concurrent.atomic.AtomicBoolean;

public class LoadTask implements Runnable {
    // state: 0 new, 1 running, 2 result posted, 3 done (task type 20).
    public final BackgroundLoader loader;
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public volatile int state;

    public LoadTask(BackgroundLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        Object result = null;
        // A cancelled task skips the work but still posts, with a null result.
        if (!cancelled.get()) {
            try {
                result = loader.work.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // State moves to 2 before the post, matching result posted.
        state = 2;
        new Handler(Looper.getMainLooper()).post(new TaskRunnable(20, result, this));
    }
}
