package executors

import app.tasks2.TaskRunner
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/** Runs its tasks on [executor] in the order given, one at a time (each step is TaskRunner 4). */
open class SerialExecutor(@JvmField val executor: Executor) : Executor {
    @JvmField
    val tasks = ConcurrentLinkedQueue<Runnable>()
    @JvmField
    val running = AtomicBoolean()

    override fun execute(task: Runnable) {
        // The task is queued first, so the scheduled runner always finds it in tasks.
        tasks.offer(task)
        executor.execute(TaskRunner(this, 4))
    }
}
