/*
 * A SerialExecutor over the given executor, with submit as another name for execute.
 */
package workimpl

import executors.SerialExecutor
import java.util.concurrent.Executor

class SerialTaskExecutor(executor: Executor) : SerialExecutor(executor) {
    fun submit(task: Runnable) = execute(task)
}
