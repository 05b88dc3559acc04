package queues

import android.util.Log
import app.tasks2.TaskRunner
import timers.DelayedRunner
import java.util.concurrent.Executor
import java.util.concurrent.FutureTask
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** Runs its work, and delayed work, in order on one worker thread. A task that throws is logged. */
class WorkQueue {
    @Volatile
    private var thread: Thread? = null
    /**
     * A single thread, so tasks run one at a time, and delayed ones in due-time order. It is a
     * daemon so it does not keep the process alive.
     */
    private val scheduler = ScheduledThreadPoolExecutor(1) { r ->
        Thread(r, "WorkQueue").also { it.isDaemon = true; thread = it }
    }
    @JvmField
    val executor = Executor { scheduler.execute(logged(it)) }

    /**
     * Without this wrapper the executor would keep the exception inside its future, and nothing
     * would be logged.
     */
    private fun logged(task: Runnable) = Runnable {
        try {
            task.run()
        } catch (e: Throwable) {
            Log.e("WorkQueue", "Task failed", e)
        }
    }

    fun verifyCurrentThread() {
        // Throws IllegalStateException on any other thread, including before the worker thread
        // exists.
        check(Thread.currentThread() === thread) { "Not on the work queue's thread: " + Thread.currentThread().name }
    }

    fun schedule(kind: TimerKind, delayMs: Long, task: Runnable): DelayedRunner {
        val runner = DelayedRunner(this, kind, task)
        // The future is recorded before it can start, so TaskRunner action 3 always finds it.
        val future = FutureTask(logged(TaskRunner(runner, 3)), null)
        runner.future = future
        // The delay counts from now. Zero or a negative delay runs as soon as the thread is free.
        scheduler.schedule(future, delayMs, TimeUnit.MILLISECONDS)
        return runner
    }
}
