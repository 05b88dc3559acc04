/*
 * A host component that schedules the client upload job through JobScheduler and reports upload
 * eligibility based on whether a scheduler has been set.
 */
package measurement;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import com.google.android.gms.internal.measurement.zzin;

public class UploadJobScheduler extends Component {
    public JobScheduler jobScheduler;

    public UploadJobScheduler(MeasurementHost owner) {
        super(owner);
    }

    @Override
    protected boolean initLater() {
        return true;
    }

    public zzin getUploadState() {
        return jobScheduler != null ? zzin.CLIENT_UPLOAD_ELIGIBLE : zzin.NO_JOB_SCHEDULER;
    }

    public int scheduleUpload(Long delayMs) {
        String pkg = owner.context.getPackageName();
        // The job id is a hash of a fixed prefix plus the package name, so every call for one app
        // uses the same id and replaces the pending job. delayMs must not be null because it is
        // unboxed.
        JobInfo job = new JobInfo.Builder(("measurement-client" + pkg).hashCode(), new ComponentName(pkg, MeasurementUtils.JOB_SERVICE))
                .setMinimumLatency(delayMs).build();
        // jobScheduler must be set first; the result is JobScheduler.RESULT_SUCCESS or
        // RESULT_FAILURE.
        return jobScheduler.schedule(job);
    }
}
