/*
 * Runs posted tasks one at a time on a single daemon thread named "Measurement Worker", and lets
 * code assert that it is running on that thread.
 */
package measurement;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Scheduler extends Component implements Executor {
    private volatile Thread worker;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Measurement Worker");
        t.setDaemon(true);
        // The thread is remembered for checkOnWorkerThread. Until the first task creates it,
        // worker is null and every check throws.
        return worker = t;
    });

    public Scheduler(MeasurementHost owner) {
        super(owner);
    }

    public void post(Runnable task) {
        executor.execute(task);
    }

    @Override
    public void execute(Runnable task) {
        post(task);
    }

    @Override
    public void checkOnWorkerThread() {
        if (Thread.currentThread() != worker) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }
}
