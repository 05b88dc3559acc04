/*
 * Holds a stream's work queue, open state, reconnect backoff and pending health check as plain
 * mutable fields.
 */
package app.tasks2

import queues.WorkQueue
import timers.DelayedRunner

class Stream(@JvmField val queue: WorkQueue) {
    @JvmField
    var state = StreamState.Initial
    @JvmField
    val backoff = Backoff()
    @JvmField
    var healthCheck: DelayedRunner? = null

    companion object {
        const val healthCheckDelay = 10_000L
    }
}
