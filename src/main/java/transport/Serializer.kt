package transport

import executors.SerialExecutor
import java.util.concurrent.Executor

/** Runs tasks in order, one at a time, on the thread that enqueues; a task enqueued by a running one waits. */
class Serializer : SerialExecutor(Executor { it.run() }) {
    // Same as execute; ordering follows the rule in the class comment.
    fun enqueue(task: Runnable) = execute(task)
}
