package timers

import queues.TimerKind
import queues.WorkQueue
import java.util.concurrent.Future

/** A task scheduled on a WorkQueue; future is null once it ran or was cancelled. */
class DelayedRunner(@JvmField val queue: WorkQueue, @JvmField val kind: TimerKind, @JvmField val task: Runnable) {
    @Volatile
    @JvmField
    var future: Future<*>? = null

    fun markDone() {
        future = null
    }

    fun cancel() {
        // Passing false lets a task that is already running finish. Cancelling a task that has
        // already run does nothing.
        future?.cancel(false)
        markDone()
    }
}
