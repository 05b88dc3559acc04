/*
 * Groups an LRU collector, its parameters and a work queue with a has-run flag and a pending
 * delayed task.
 */
package engine

import persistence.GcParams
import persistence.LruCollector
import queues.WorkQueue
import timers.DelayedRunner

class GcScheduler(@JvmField val collector: LruCollector, @JvmField val params: GcParams, @JvmField val queue: WorkQueue) {
    @JvmField
    var hasRun = false
    @JvmField
    var task: DelayedRunner? = null
}
