package shared

import android.content.Intent
import com.google.android.gms.tasks.TaskCompletionSource

/** One intent being processed; [result] completes when the service is done with it. */
class Service(@JvmField val intent: Intent) {
    @JvmField
    val result = TaskCompletionSource<Void?>()
}
