/*
 * Reacts to two measurement broadcasts by posting work to the host's scheduler: trigger
 * availability runs the frontend's trigger processing, batch availability schedules an upload with
 * the UPLOAD_DELAY flag value. Other actions are ignored.
 */
package handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import measurement.Flags;
import measurement.MeasurementHost;

public class AppBroadcastReceiver extends BroadcastReceiver {
    public final MeasurementHost host;

    public AppBroadcastReceiver(MeasurementHost host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.google.android.gms.measurement.TRIGGERS_AVAILABLE".equals(action)) {
            host.scheduler.post(host.frontend::processTriggers);
        } else if ("com.google.android.gms.measurement.BATCHES_AVAILABLE".equals(action)) {
            host.scheduler.post(() -> host.uploadScheduler.scheduleUpload(Flags.UPLOAD_DELAY.get(null)));
        }
    }
}
