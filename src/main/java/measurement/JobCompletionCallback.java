package measurement;

import android.app.job.JobParameters;

// Implemented by the app's JobService: told when its upload job is done (task type 16).
public interface JobCompletionCallback {
    /**
     * Receives the JobParameters of the upload job that finished.
     */
    void onJobComplete(JobParameters params);
}
