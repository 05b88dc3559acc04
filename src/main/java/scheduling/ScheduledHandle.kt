package scheduling

/** Wraps a scheduled task: once cancelled it does not run; done once it has run. */
class ScheduledHandle(private val task: Runnable) : Runnable {
    @JvmField
    val state = TaskState()

    override fun run() {
        // A cancelled task never runs and is never marked done.
        if (state.cancelled) return
        try {
            task.run()
        } finally {
            // done is set even when the task throws.
            state.done = true
        }
    }

    fun cancel() {
        state.cancelled = true
    }
}
