package app.tasks;

import measurement.ServiceClient;
import measurement.ServiceConnectionHandler;

// A later step of a TaskRunnable's job, run by an executor; index picks the step.
public final class IndexedTask implements Runnable {
    public final TaskRunnable task;
    public final int index;

    public IndexedTask(TaskRunnable task, int index) {
        this.task = task;
        this.index = index;
    }

    @Override
    public void run() {
        switch (index) {
            case 5: {
                // The delayed reconnect of task type 14.
                ServiceClient client = ((ServiceConnectionHandler) task.target).client;
                // The reconnect is posted to the client owner's scheduler, not run on this
                // executor's thread.
                client.owner.scheduler.post(client::reconnect);
                return;
            }
            default:
                // Only step 5 exists, and any other index throws.
                throw new IllegalStateException("Unknown step " + index);
        }
    }
}
