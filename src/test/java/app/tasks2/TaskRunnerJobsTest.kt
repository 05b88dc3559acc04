/*
 * Runs one small target per TaskRunner type code, 0 to 24, and then checks the target's fields,
 * the shared out list or the captured logs. The run helper builds and runs a TaskRunner in one
 * call, ise expects an IllegalStateException, and queue gives a TaskQueue holding two tasks that
 * record 1 and 2. The tests at the end cover SerialExecutor ordering, TaskQueue's blocker, and the
 * delay and cancellation of tasks scheduled on a WorkQueue.
 */
package app.tasks2

import android.content.Intent
import android.os.Looper.getMainLooper
import android.provider.FontRequest
import androidx.lifecycle.*
import com.google.firebase.storage.u_2
import emoji.*
import engine.*
import executors.SerialExecutor
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.plugin.platform.r_2
import messaging.MessageHandler
import operations.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import plugins.Completer
import queued.QueuedTask
import queueing.TaskQueue
import queues.TimerKind.GARBAGE_COLLECTION as GC
import queues.WorkQueue
import records.PersistedQueue
import scheduling.ScheduledHandle
import shared.Service
import transport.*
import ui.*
import work.WorkItem
import workimpl.SerialTaskExecutor
import java.util.concurrent.*
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class TaskRunnerJobsTest {
    private val out = mutableListOf<Any?>()
    private fun run(t: Any?, n: Int) = TaskRunner(t, n).run()
    private fun logged(s: String) = ShadowLog.getLogs().any { s in it.msg }
    private fun ise(f: () -> Unit) = assertThrows(IllegalStateException::class.java, f)
    private fun queue() = TaskQueue().apply { for (i in 1..2) pending.add(QueuedTask { out.add(i) }) }

    @Test fun k0_streamOpen() {
        val s = Stream(WorkQueue()).apply { backoff.delayMs = 5 }
        repeat(2) { run(StreamObserver(s), 0); out.add(s.healthCheck!!) }
        // The two runs must reuse one health-check object, leave the stream Open and reset the
        // backoff from 5 to 0.
        assertTrue(s.state == StreamState.Open && s.backoff.delayMs == 0L && out[0] === out[1])
    }
    @Test fun k1_timeout() {
        val c = ConnectivityTracker().apply { onlineState = 1 }
        // The first run moves the online state from 1 to 3; running again must throw.
        run(c, 1); ise { run(c, 1) }
        assertTrue(c.onlineState == 3 && logged("within 10 seconds"))
    }
    @Test fun k2_internalError() {
        assertTrue(assertThrows(RuntimeException::class.java) { run(Exception(), 2) }.cause is Exception)
        // A checked exception comes back wrapped in a RuntimeException, and an Error comes back as
        // an error of the same type with a cause set.
        assertTrue(assertThrows(OutOfMemoryError::class.java) { run(OutOfMemoryError(), 2) }.cause != null)
    }
    @Test fun k3_delayedTask() {
        val q = WorkQueue()
        val d = q.schedule(GC, 9000) { out.add(3) }
        ise { run(d, 3) }
        // Off the queue's thread the run throws; on its executor the first run records 3 and
        // clears the future, and the second run records nothing.
        CompletableFuture.runAsync({ run(d, 3); run(d, 3) }, q.executor).get(5, SECONDS)
        assertTrue(out == listOf(3) && d.future == null)
    }
    @Test fun k4_serialStep() {
        val steps = ArrayDeque<Runnable>()
        SerialExecutor { steps.add(it) }.run { execute { out.add(1); error("") }; execute { out.add(2) } }
        // runCatching swallows the first step's error, and the second step is still expected to
        // run.
        while (steps.isNotEmpty()) runCatching { steps.removeFirst().run() }
        assertEquals(listOf(1, 2), out)
    }
    @Test fun k5_prefetch() = FlutterJNI().let { run(EngineLoader(EngineHost(it)), 5); assertEquals(1, it.fontManagerPrefetches) }
    @Test fun k6_emojiFont() {
        val f = FontLoader(getApplication(), FontRequest("a", "b", "c"), object : LoadCallback {
            override fun onLoaded(result: Any?) = fail()
            override fun onFailed(error: Throwable?) { out.add(error!!) }
        })
        // Two runs deliver a single failure, and the callback is cleared afterwards.
        repeat(2) { run(f, 6) }
        assertTrue(out.size == 1 && f.callback == null)
    }
    @Test fun k7_saveJoined() {
        val p = getApplication().getSharedPreferences("q", 0)
        run(PersistedQueue(p, "k", ",").apply { items += listOf("a", "b") }, 7)
        // Every item is followed by the separator, so a and b give "a,b,".
        assertEquals("a,b,", p.getString("k", null))
    }
    @Test fun k8_service() = Service(Intent("SEND")).let { run(it, 8); assertTrue(it.result.task.isComplete && logged("SEND finishing")) }
    @Test fun k9_work() = run(WorkItem(SerialTaskExecutor { it.run() }) { out.add(9) }, 9).also { assertEquals(listOf(9), out) }
    @Test fun k10_operation() = TaskRunner(OperationRunner { out.add(it) }, Operation {}).run().also { assertEquals(listOf(null), out) }
    @Test fun k11_completed() = Completer().let { run(it, 11); assertTrue(it.future.isDone && it.future.get() == null) }
    @Test fun k12_lifecycleStop() {
        val g = G_2().apply { b = 1; c = false; d = false }
        run(g, 12); assertFalse(g.c || g.d)
        // With b at 1 the run must leave c and d false; with b at 0 it must set both and move f to
        // CREATED.
        g.b = 0; run(g, 12)
        assertTrue(g.f.state == Lifecycle.State.CREATED && g.c && g.d)
    }
    /**
     * The block's error surfaces as IllegalStateException, yet finished must still be set.
     */
    @Test fun k13_storageStep() = u_2 { error("") }.let { ise { run(it, 13) }; assertTrue(it.finished) }
    /**
     * The second run finds pending cleared and records nothing.
     */
    @Test fun k14_pending() = PendingRunnable { out.add(14) }.let { run(it, 14); run(it, 14); assertTrue(out.size == 1 && it.pending == null) }
    @Test fun k15_uiFlush() {
        val d = UiDispatcher().apply { queue.add { out.add(1) }; queue.add { out.add(2) } }
        run(d, 15)
        assertTrue(out == listOf(1, 2) && d.queue.isEmpty())
    }
    @Test fun k16_disabled() = r_2().let { run(it, 16); assertFalse(it.enabled) }
    @Test fun k17_callTimer() {
        val h = ScheduledHandle { out.add(17) }
        val t = CallTimer(h, CompletableFuture<Unit>())
        val done = ScheduledHandle {}.apply { run() }
        // The CallTimer run cancels h, so running h afterwards records nothing; a handle that has
        // already run is not cancelled.
        run(t, 17); h.run(); run(CallTimer(done, null), 17)
        assertTrue(h.state.cancelled && t.future == null && out.isEmpty() && !done.state.cancelled)
    }
    @Test fun k18_idle() = Channel().let { run(IdleMonitor(it), 18); assertTrue(it.idle) }
    @Test fun k19_wakes() {
        val ch = Channel().apply { idle = true }
        // Inside the serializer, idle still reads true just after the run, and is false only once
        // the block returns, so the wake waits until the current block is done.
        ch.serializer.enqueue { run(ChannelRef(ch), 19); out.add(ch.idle) }
        assertTrue(out == listOf(true) && !ch.idle)
    }
    private fun message(n: Int) = run(MessageHandler(getMainLooper()) { out.add(it.what) }, n).also { idleMainLooper(); assertEquals(listOf(1), out) }
    @Test fun k20_message() = message(20)
    @Test fun k21_message() = message(21)
    /**
     * Any target that is not the expected type is rejected with ClassCastException.
     */
    @Test fun k22_noOp() = run(NoOpTarget(), 22).also { assertThrows(ClassCastException::class.java) { run("x", 22) } }
    @Test fun k24_taskQueue() = queue().let { run(it, 24); assertTrue(out == listOf(1, 2) && it.pending.isEmpty()) }
    @Test fun serialOrderAndRunning() {
        val s = SerialExecutor(Executors.newFixedThreadPool(4))
        for (i in 1..50) s.execute { out.add(s.running.get() to i) }
        // A task sent through s queues behind the 50, so waiting on it waits for all of them; the
        // list must show them in order, each seeing running true.
        CompletableFuture.runAsync({}, s).get(5, SECONDS)
        assertEquals((1..50).map { true to it }, out)
    }
    @Test fun taskQueueBlocker() {
        val q = queue()
        q.pending.add(0, QueuedTask { q.blocker = 1 }); run(q, 24)
        q.blocker = null
        q.pending.add(0, QueuedTask { error("") }); ise { run(q, 24) }
        // Expected: three tasks still pending, and neither the blocker nor the throwing task let 1
        // or 2 run.
        assertTrue(q.pending.size == 3 && out.isEmpty())
    }
    @Test fun delayedRunner() {
        val q = WorkQueue()
        val gate = CountDownLatch(1)
        val t0 = System.nanoTime()
        val ran = CompletableFuture<Long>()
        // Holding the executor until countDown makes all three tasks get scheduled before any can
        // run.
        q.executor.execute { gate.await() }
        q.schedule(GC, 1) { out.add(1) }.cancel(); q.schedule(GC, 1) { out.add(2) }.markDone()
        q.schedule(GC, 50) { q.verifyCurrentThread(); ran.complete(System.nanoTime() - t0) }
        gate.countDown()
        // 50e6 ns is the 50 ms delay; the cancelled task and the one marked done must never record
        // anything.
        assertTrue(ran.get(5, SECONDS) >= 50e6 && out.isEmpty())
    }
}
