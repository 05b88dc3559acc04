/*
 * Limits how many workers a shared Dispatcher runs for this queue. dispatch enqueues the task and,
 * if the running count is below parallelism, claims a slot under the lock and sends a type-18
 * TaskRunnable with the first task; nextTask is how a worker takes its next task or gives its slot
 * back. The count changes only under the lock, so a claim and an empty-queue release cannot
 * interleave. With parallelism 2 and two workers running, a third dispatch only queues.
 */
package dispatch;

import app.tasks.TaskRunnable;
import coroutines.Dispatcher;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

// At most `parallelism` workers (taskType 18) run on the dispatcher; the rest waits.
public class BoundedDispatcher {
    public static final AtomicIntegerFieldUpdater<BoundedDispatcher> RUNNING_WORKERS =
            AtomicIntegerFieldUpdater.newUpdater(BoundedDispatcher.class, "runningWorkers");

    public final Dispatcher dispatcher;
    public final int parallelism;
    public final Object lock = new Object();
    public final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();
    private volatile int runningWorkers;

    public BoundedDispatcher(Dispatcher dispatcher, int parallelism) {
        this.dispatcher = dispatcher;
        this.parallelism = parallelism;
    }

    public void dispatch(Runnable task) {
        queue.add(task);
        synchronized (lock) {
            if (runningWorkers >= parallelism) {
                return;
            }
            RUNNING_WORKERS.incrementAndGet(this);
        }
        // A running worker may empty the queue first; nextTask then has already released the slot
        // claimed here.
        Runnable first = nextTask();
        if (first == null) {
            return;
        }
        try {
            DispatchSupport.safeDispatch(dispatcher, this, new TaskRunnable(18, first, this));
        } catch (RuntimeException e) {
            // A failed dispatch gives back the slot it claimed, so the count does not stay too
            // high.
            synchronized (lock) {
                RUNNING_WORKERS.decrementAndGet(this);
            }
            throw e;
        }
    }

    // Null: the calling worker ends, its count already dropped.
    public Runnable nextTask() {
        while (true) {
            Runnable next = queue.poll();
            if (next != null) {
                return next;
            }
            synchronized (lock) {
                RUNNING_WORKERS.decrementAndGet(this);
                // A task queued meanwhile saw no free worker: this one takes it.
                if (queue.isEmpty()) {
                    return null;
                }
                RUNNING_WORKERS.incrementAndGet(this);
            }
        }
    }
}
