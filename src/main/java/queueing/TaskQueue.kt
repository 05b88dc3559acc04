package queueing

import queued.QueuedTask

/** Tasks run in order by TaskRunner action 24 until something sets [blocker]. */
class TaskQueue {
    @JvmField
    val pending = ArrayList<QueuedTask>()
    /**
     * Volatile so that a blocker set on another thread is seen by the loop running the tasks.
     */
    @Volatile
    @JvmField
    var blocker: Any? = null
}
