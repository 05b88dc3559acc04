package app.tasks2

import actions.TaggedAction
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Trace
import android.support.v4.media.session.a_2
import android.util.Log
import androidx.lifecycle.G_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import auth.Account
import checks.Checks
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.u_2
import combined.CombinedOps
import diag.Diagnostics
import emoji.FontLoader
import engine.EngineHost
import engine.EngineLoader
import engine.GcScheduler
import executors.SerialExecutor
import functions.UpdateFunction
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.plugin.platform.r_2
import messaging.MessageHandler
import operations.Operation
import operations.OperationRunner
import persistence.Backfiller
import persistence.GcParams
import persistence.LruCollector
import persistence.RowConsumer
import persistence.SqlStore
import plugins.Completer
import queued.QueuedTask
import queueing.TaskQueue
import queues.TimerKind
import queues.WorkQueue
import records.MutationBatch
import records.PersistedQueue
import remote.RemoteTransaction
import schema.SchemaMigrator
import scheduling.TaskState
import shared.Service
import shared.TaggedHolder
import shared.TaggedListener
import timers.DelayedRunner
import transport.CallTimer
import transport.ChannelRef
import transport.ChannelTask
import transport.IdleMonitor
import typefaces.TypefaceSupport
import ui.PendingRunnable
import ui.UiDispatcher
import work.WorkItem
import workimpl.SerialTaskExecutor
import java.util.ArrayDeque
import java.util.Locale

/**
 * Runnable that performs one of several deferred actions on a target object,
 * selected by an action code.
 */
class TaskRunner : Runnable {
    @JvmField
    val targetObject: Any?
    @JvmField
    val methodId: Int

    /**
     * This constructor selects action 10, which runs the owner with a null argument.
     */
    constructor(owner: OperationRunner, operation: Operation) : this(owner, 10)

    constructor(sentinelThing: Any?,
                eventId: Int) {
        targetObject = sentinelThing
        methodId = eventId
    }

    private fun saveJoined() {
        val sq = targetObject as PersistedQueue
        // The lock is held on the deque, so the joined string is a consistent snapshot for anyone
        // else locking the same deque. commit() writes synchronously while the lock is held.
        synchronized(sq.items as ArrayDeque<*>) {
            val edits = (sq.prefs as SharedPreferences).edit()
            val str = StringBuilder()
            // Every item is followed by the separator, the last one included. For example, items
            // "a" and "b" with "," are stored as "a,b,".
            for (resuLtee in sq.items as ArrayDeque<*>) {
                str.append(resuLtee as String)
                str.append(sq.separator as String)
            }
            edits.putString(sq.key as String, str.toString()).commit()
        }
    }

    override fun run() {
        // Any code not listed here, including negative codes or codes above 26, falls to the
        // migration branch.
        when (methodId) {
            0 -> {
                val f = targetObject as StreamObserver
                val g = f.stream as Stream
                Diagnostics.log(1, g.javaClass.simpleName, "(%x) Stream is open", System.identityHashCode(g))
                g.state = StreamState.Open
                g.backoff.reset()
                // A health check is scheduled only if none exists, so an existing one is kept.
                if (g.healthCheck == null) {
                    g.healthCheck = g.queue.schedule(TimerKind.HEALTH_CHECK_TIMEOUT, Stream.healthCheckDelay, StreamRunnable(g, 1))
                }
            }

            1 -> {
                val fd = targetObject as ConnectivityTracker
                fd.timeoutTask = null
                // This timeout is only expected while the state is 1. After reporting, the state
                // moves to 3. The 10 in the message is a literal.
                Checks.check(
                    "Timer should be canceled if we transitioned to a different state.",
                    fd.onlineState == 1
                )
                fd.report(String.format(Locale.ENGLISH, "Backend didn't respond within %d seconds\n", 10))
                fd.updateState(3)
            }

            2 -> {
                val args: Throwable = targetObject as Throwable
                // This branch never returns. An OutOfMemoryError is rethrown as a new
                // OutOfMemoryError that keeps the original as its cause. Every other throwable is
                // wrapped in a RuntimeException.
                if (args is OutOfMemoryError) {
                    val oom = OutOfMemoryError(
                        "Firestore (25.1.4) ran out of memory. Check your queries to " +
                                "make sure they are not loading an excessive amount of data."
                    )
                    oom.initCause(args)
                    throw oom
                }
                throw RuntimeException("Internal error in Cloud Firestore (25.1.4).", args)
            }
            3 -> {
                val garbageCollector = targetObject as DelayedRunner
                garbageCollector.queue.verifyCurrentThread()
                // The task runs only while a future is still recorded. markDone is called before
                // the task runs.
                if (garbageCollector.future != null) {
                    garbageCollector.markDone()
                    (garbageCollector.task as Runnable).run()
                }
            }
            4 -> {
                val prompter = targetObject as SerialExecutor
                val executor = prompter.executor
                val queue = prompter.tasks
                val running = prompter.running
                // If not running, execute
                if (running.compareAndSet(false, true)) {
                    try {
                        val task = queue.poll() as Runnable?
                        task?.run()
                    } finally {
                        // The flag is cleared in finally, so a task that throws does not leave the
                        // executor marked as running.
                        running.set(false)
                        // If new tasks are available, schedule
                        // one additional runnable
                        if (!queue.isEmpty()) {
                            executor.execute(TaskRunner(prompter, 4))
                        }
                    }
                }
            }
            5 -> {
                val bln = targetObject as EngineLoader
                ((bln.host as EngineHost).flutterJni as FlutterJNI).prefetchDefaultFontManager()
            }
            6 -> {
                val loader = targetObject as FontLoader
                synchronized(loader.lock) {
                    // If no callback is registered, the font is not fetched at all.
                    if (loader.callback == null) {
                        return
                    }
                }
                // Fetch the font and build the emoji metadata; any failure is reported to the callback
                try {
                    val result = loader.fetchFont()
                    val resultCode = result.resultCode
                    if (resultCode == 2) {
                        synchronized(loader.lock) {}
                    }
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. (" + resultCode + ")")
                    }
                    val metadataRepoLoader = try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        Trace.beginSection(Diagnostics.sectionName("TypefaceCompat.createFromFontInfo"))
                        // The sections are nested. The inner finally closes the createFromFontInfo
                        // section and the outer one closes buildTypeface, so they stay paired even
                        // when creation throws.
                        val typeface: Typeface? = try {
                            TypefaceSupport.impl.createFromFontInfo(loader.context, arrayOf(result), 0)
                        } finally {
                            Trace.endSection()
                        }
                        val buffer = Checks.mapFile(loader.context, result.uri)
                        // Both the typeface and the mapped buffer are required. A missing one is
                        // thrown inside the try, so it is reported through onFailed.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            TaggedHolder(typeface, a_2.B(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    synchronized(loader.lock) {
                        loader.callback?.onLoaded(metadataRepoLoader)
                    }
                    // cleanup runs on both the success path and the failure path.
                    loader.cleanup()
                    return
                } catch (e: Throwable) {
                    synchronized(loader.lock) {
                        loader.callback?.onFailed(e)
                    }
                    loader.cleanup()
                }
            }
            7 -> saveJoined()
            8 -> {
                val l = targetObject as Service
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + l.intent.getAction() + " finishing.")
                l.result.trySetResult(null)
            }
            9 -> {
                val taskRunner7 = targetObject as WorkItem
                val afterThing = taskRunner7.executor
                val action = TaggedAction(taskRunner7, 11)
                (afterThing as SerialTaskExecutor).submit(action)
            }
            10 -> {
                val stater = targetObject as OperationRunner
                stater.execute(null)
            }
            11 -> {
                val firebase = targetObject as Completer
                firebase.complete(null)
            }
            12 -> {
                val freq = targetObject as G_2
                val mRegistry: LifecycleRegistry = freq.f
                if (freq.b == 0) {
                    freq.c = true
                    mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (freq.a == 0 && freq.c) {
                    mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    freq.d = true
                }
            }
            13 -> {
                val task = targetObject as u_2
                try {
                    task.k()
                } finally {
                    task.a()
                }
            }
            14 -> {
                val blarg = targetObject as PendingRunnable
                val runnable4 = blarg.pending
                // pending is cleared only after a normal return. If the runnable throws, it stays
                // set.
                if (runnable4 != null) {
                    runnable4.run()
                    blarg.pending = null
                }
            }
            15 -> {
                val blarg2 = targetObject as UiDispatcher
                UiDispatcher.flush(blarg2)
            }
            16 -> {
                val freq = targetObject as r_2
                freq.f(false)
            }
            17 -> {
                val blarg3 = targetObject as CallTimer
                val sts = blarg3.handle
                if (sts != null) {
                    val q0 = sts.state as TaskState
                    // cancel is skipped for a handle that is already cancelled or done. future is
                    // cleared either way.
                    if (!q0.cancelled && !q0.done) {
                        sts.cancel()
                    }
                }
                blarg3.future = null
            }
            18 -> {
                val k = targetObject as IdleMonitor
                k.handleTimeout()
            }
            19 -> {
                val p = targetObject as ChannelRef
                // The work is queued on the channel's serializer rather than run on this thread.
                p.channel.serializer.enqueue(ChannelTask(p.channel, 1))
            }
            20 -> {
                val i = targetObject as MessageHandler
                i.sendEmptyMessage(1)
            }
            21 -> {
                val j = targetObject as MessageHandler
                j.sendEmptyMessage(1)
            }
            22 -> {
                targetObject as NoOpTarget
            }
            23 -> {
                val m = targetObject as CombinedOps
                val callbackManager = m.remote as RemoteSync
                val transaction = RemoteTransaction(callbackManager.datastore)
                val task = (m.update as UpdateFunction).apply(transaction) as Task<*>
                task.addOnCompleteListener((m.queue as WorkQueue).executor, TaggedListener(18, m, transaction))
            }
            24 -> {
                val mTaskQueue = targetObject as TaskQueue
                val pending = mTaskQueue.pending
                // Each task is removed only after it runs. A task that throws stays at the head,
                // and a task that sets the blocker stops the loop once it has been removed.
                while (!pending.isEmpty() && mTaskQueue.blocker == null) {
                    val curTask = pending[0] as QueuedTask
                    curTask.runnable.run()
                    pending.removeAt(0)
                }
            }
            25 -> {
                val backfiller = targetObject as com.razorpay.d_2
                val worker = backfiller.d as Backfiller
                // The backfill runs in a single transaction. If it throws, the reschedule below is
                // never reached and the cycle stops.
                val written = worker.persistence.inTransaction("Backfill Indexes", TaggedAction(worker, 24)) as Int
                Diagnostics.log(1, "IndexBackfiller", "Documents written: %s", written)
                // Reschedule the next backfill
                backfiller.b = (backfiller.c as WorkQueue).schedule(
                    TimerKind.INDEX_BACKFILL,
                    Backfiller.rescheduleDelay,
                    TaskRunner(backfiller, 25)
                )
            }
            26 -> {
                val flagMaybe = targetObject as GcScheduler
                val callbackManager = flagMaybe.collector as LruCollector
                val params = flagMaybe.params as GcParams
                val result = callbackManager.persistence.inTransaction("Collect garbage", TaggedSupplier(17, callbackManager, params))
                flagMaybe.hasRun = true
                // Rescheduling after every run makes collection periodic with a fixed delay.
                // hasRun is set only once the transaction has returned.
                flagMaybe.task = (flagMaybe.queue as WorkQueue).schedule(
                    TimerKind.GARBAGE_COLLECTION,
                    GcParams.rescheduleDelay,
                    TaskRunner(flagMaybe, 26)
                )
            }
            else -> {
                val mig2 = targetObject as SchemaMigrator
                // This one-element array is a mutable flag handed to RowConsumer. The rebuild
                // below runs only if the flag ends up true.
                val didRowAffect = arrayOf(false)
                val store = mig2.store as SqlStore
                store.query("SELECT migration_name FROM data_migrations")
                    .forEachRow(RowConsumer(didRowAffect, 1))
                if (didRowAffect[0]) {
                    // Rebuild each user's overlays, then remove the BUILD_OVERLAYS migration entry
                    val userIds: MutableSet<String> = HashSet()
                    store.query("SELECT DISTINCT uid FROM mutation_queues").openCursor().use { cursor ->
                        while (cursor.moveToNext()) {
                            userIds.add(cursor.getString(0))
                        }
                    }
                    val remoteDocumentCache = store.remoteDocuments
                    for (userName in userIds) {
                        val user = Account(userName)
                        val allMutations = store.mutationQueue(user, store.indexManager(user))
                        // A set is used so a document touched by several batches is fetched and
                        // rebuilt once.
                        val affectedDocumentKeys: MutableSet<Any?> = HashSet()
                        val batches = (allMutations as CombinedOps).allBatches() as ArrayList<*>
                        for (batch in batches) {
                            affectedDocumentKeys.addAll((batch as MutationBatch).keys())
                        }
                        val documentsLookup = store.overlayCache(user)
                        TaggedHolder(
                            remoteDocumentCache,
                            allMutations,
                            documentsLookup,
                            store.indexManager(user),
                            26
                        ).rebuild(remoteDocumentCache.getAll(affectedDocumentKeys))
                    }
                    // The entry is deleted only after every user's overlays are rebuilt. If any
                    // rebuild throws, the entry stays and the whole rebuild repeats on the next
                    // run.
                    store.execute("DELETE FROM data_migrations WHERE migration_name = ?", "BUILD_OVERLAYS")
                }
            }
        }
    }

}
