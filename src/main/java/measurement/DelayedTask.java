package measurement;

import android.os.Handler;
import android.os.Looper;
import app.tasks.TaskRunnable;

// Work that runs on the measurement worker after a delay (task type 2); scheduling again replaces the wait.
public abstract class DelayedTask {
    public final ScheduledComponent component;
    public volatile long scheduledAt;
    private final Runnable job;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DelayedTask(ScheduledComponent component) {
        this.component = component;
        this.job = new TaskRunnable(2, component, this);
    }

    public abstract void runNow();

    public void schedule(long delayMs) {
        // This records when schedule was called, not when the job will run.
        scheduledAt = System.currentTimeMillis();
        handler.removeCallbacks(job);
        // A negative delay is clamped to zero, so the job is posted at once.
        handler.postDelayed(job, Math.max(0L, delayMs));
    }
}
