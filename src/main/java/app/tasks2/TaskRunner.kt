/*
 * Runs one of many unrelated deferred actions, chosen by the integer methodId and applied to
 * targetObject, which each branch casts to the type that code expects. Callers pair a target with
 * a code and hand the runnable to an executor, queue or timer. Codes 4, 25 and 26 re-enqueue a
 * fresh TaskRunner with the same target and code, so those branches form loops driven from
 * outside. A code whose target has the wrong type fails with ClassCastException only when run()
 * executes. Any code not listed falls to the else branch, which runs a schema migration.
 */
package app.tasks2

import actions.TaggedAction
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
import engine.EngineLoader
import engine.GcScheduler
import executors.SerialExecutor
import functions.UpdateFunction
import io.flutter.plugin.platform.r_2
import messaging.MessageHandler
import operations.Operation
import operations.OperationRunner
import persistence.Backfiller
import persistence.GcParams
import persistence.RowConsumer
import plugins.Completer
import queueing.TaskQueue
import queues.TimerKind
import queues.WorkQueue
import records.PersistedQueue
import remote.RemoteTransaction
import schema.SchemaMigrator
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
import java.util.Locale

/**
 * Runnable that performs one of several deferred actions on a target object,
 * selected by an action code.
 */
class TaskRunner : Runnable {
    /**
     * Not checked when the runner is constructed; each branch in run() casts it to the type its
     * methodId expects.
     */
    @JvmField
    val targetObject: Any?
    @JvmField
    val methodId: Int

    /**
     * The operation argument is discarded; only the owner is kept, paired with code 10, which
     * calls execute(null) on it.
     */
    constructor(owner: OperationRunner, operation: Operation) : this(owner, 10)

    constructor(targetObject: Any?,
                methodId: Int) {
        this.targetObject = targetObject
        this.methodId = methodId
    }

    /**
     * Appends every item followed by the separator, so items a and b with separator "," are stored
     * as "a,b,". It holds the items lock for the whole build and commit so the list cannot change
     * mid-join, and commit() writes synchronously on the calling thread.
     */
    private fun saveJoined() {
        val queue = targetObject as PersistedQueue
        synchronized(queue.items) {
            val edits = queue.prefs.edit()
            val str = StringBuilder()
            for (item in queue.items) {
                str.append(item)
                str.append(queue.separator)
            }
            edits.putString(queue.key, str.toString()).commit()
        }
    }

    override fun run() {
        when (methodId) {
            // Marks the stream open and resets its backoff. A health-check timer is scheduled only
            // when none is pending, so repeated opens do not stack timers.
            0 -> {
                val observer = targetObject as StreamObserver
                val stream = observer.stream
                Diagnostics.log(1, stream.javaClass.simpleName, "(%x) Stream is open", System.identityHashCode(stream))
                stream.state = StreamState.Open
                stream.backoff.reset()
                if (stream.healthCheck == null) {
                    stream.healthCheck = stream.queue.schedule(TimerKind.HEALTH_CHECK_TIMEOUT, Stream.healthCheckDelay, StreamRunnable(stream, 1))
                }
            }

            1 -> {
                val tracker = targetObject as ConnectivityTracker
                // The timer is cleared before the state check, so the tracker no longer holds a
                // fired timer even if the check fails.
                tracker.timeoutTask = null
                Checks.check(
                    "Timer should be canceled if we transitioned to a different state.",
                    tracker.onlineState == 1
                )
                // The reported delay is the fixed literal 10, whatever the timer's actual length.
                tracker.report(String.format(Locale.ENGLISH, "Backend didn't respond within %d seconds\n", 10))
                tracker.updateState(3)
            }

            // Never returns normally. An OutOfMemoryError is rethrown as a new OutOfMemoryError
            // with the original as its cause, so it stays an Error. Any other throwable is wrapped
            // in a RuntimeException.
            2 -> {
                val error = targetObject as Throwable
                if (error is OutOfMemoryError) {
                    val oom = OutOfMemoryError(
                        "Firestore (25.1.4) ran out of memory. Check your queries to " +
                                "make sure they are not loading an excessive amount of data."
                    )
                    oom.initCause(error)
                    throw oom
                }
                throw RuntimeException("Internal error in Cloud Firestore (25.1.4).", error)
            }
            3 -> {
                val runner = targetObject as DelayedRunner
                runner.queue.verifyCurrentThread()
                // A null future means the delayed run no longer applies, so the task is skipped.
                // markDone comes before the task, so the task itself sees the runner as finished.
                if (runner.future != null) {
                    runner.markDone()
                    runner.task.run()
                }
            }
            4 -> {
                val serialExecutor = targetObject as SerialExecutor
                val executor = serialExecutor.executor
                val queue = serialExecutor.tasks
                val running = serialExecutor.running
                // If not running, execute
                if (running.compareAndSet(false, true)) {
                    try {
                        // Only one task runs per pass, so queued tasks run one at a time and in
                        // order, each in its own executor call.
                        val task = queue.poll()
                        task?.run()
                    } finally {
                        // The flag is reset before the emptiness check, so a task added
                        // concurrently is either picked up by the new runner or by whoever
                        // enqueued it.
                        running.set(false)
                        // If new tasks are available, schedule
                        // one additional runnable
                        if (!queue.isEmpty()) {
                            executor.execute(TaskRunner(serialExecutor, 4))
                        }
                    }
                }
            }
            5 -> {
                val loader = targetObject as EngineLoader
                loader.host.flutterJni.prefetchDefaultFontManager()
            }
            6 -> {
                val loader = targetObject as FontLoader
                synchronized(loader.lock) {
                    // A null callback means nobody is waiting for the result, so no font is
                    // fetched.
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
                    // Any nonzero result code becomes an exception, which the catch below reports
                    // through onFailed.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. (" + resultCode + ")")
                    }
                    val metadataRepo = try {
                        // Each beginSection is matched by an endSection in a finally block,
                        // keeping the trace sections balanced when creation or mapping throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        Trace.beginSection(Diagnostics.sectionName("TypefaceCompat.createFromFontInfo"))
                        val typeface: Typeface? = try {
                            TypefaceSupport.impl.createFromFontInfo(loader.context, arrayOf(result), 0)
                        } finally {
                            Trace.endSection()
                        }
                        val buffer = Checks.mapFile(loader.context, result.uri)
                        // Both the mapped file and the typeface are required; either one missing
                        // fails the whole load.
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
                    // The callback is read again under the lock because it may have been cleared
                    // while the font was loading.
                    synchronized(loader.lock) {
                        loader.callback?.onLoaded(metadataRepo)
                    }
                    // Cleanup runs once on success, and the return keeps the catch block from
                    // running. If onLoaded itself throws, the catch reports that through onFailed
                    // and cleans up instead.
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
                val service = targetObject as Service
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + service.intent.getAction() + " finishing.")
                // The result is completed with null so waiters are released even though the intent
                // was not fully handled.
                service.result.trySetResult(null)
            }
            9 -> {
                val workItem = targetObject as WorkItem
                val executor = workItem.executor
                // Hands the work item to the executor wrapped as action code 11 rather than
                // running it on this thread.
                val action = TaggedAction(workItem, 11)
                executor.submit(action)
            }
            10 -> {
                val runner = targetObject as OperationRunner
                runner.execute(null)
            }
            11 -> {
                val completer = targetObject as Completer
                completer.complete(null)
            }
            12 -> {
                val owner = targetObject as G_2
                val registry: LifecycleRegistry = owner.f
                // ON_PAUSE is dispatched only when owner.b is 0, and c records that it happened.
                // ON_STOP additionally needs owner.a to be 0 and c to be set, whether by this run
                // or an earlier one.
                if (owner.b == 0) {
                    owner.c = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (owner.a == 0 && owner.c) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.d = true
                }
            }
            13 -> {
                val task = targetObject as u_2
                // task.a() runs in finally, so it is called even when task.k() throws.
                try {
                    task.k()
                } finally {
                    task.a()
                }
            }
            14 -> {
                val holder = targetObject as PendingRunnable
                val runnable = holder.pending
                // The holder is cleared only after the runnable returns; if it throws, pending
                // stays set.
                if (runnable != null) {
                    runnable.run()
                    holder.pending = null
                }
            }
            15 -> {
                val dispatcher = targetObject as UiDispatcher
                UiDispatcher.flush(dispatcher)
            }
            16 -> {
                val controller = targetObject as r_2
                controller.f(false)
            }
            17 -> {
                val timer = targetObject as CallTimer
                val handle = timer.handle
                if (handle != null) {
                    val state = handle.state
                    // The handle is cancelled only while it is neither cancelled nor done. future
                    // is cleared in every case.
                    if (!state.cancelled && !state.done) {
                        handle.cancel()
                    }
                }
                timer.future = null
            }
            18 -> {
                val monitor = targetObject as IdleMonitor
                monitor.handleTimeout()
            }
            19 -> {
                val ref = targetObject as ChannelRef
                ref.channel.serializer.enqueue(ChannelTask(ref.channel, 1))
            }
            20 -> {
                // Codes 20 and 21 perform the same action: both send message 1.
                val handler = targetObject as MessageHandler
                handler.sendEmptyMessage(1)
            }
            21 -> {
                val handler = targetObject as MessageHandler
                handler.sendEmptyMessage(1)
            }
            22 -> {
                // Performs no action beyond the cast, so a target of another type fails here.
                targetObject as NoOpTarget
            }
            23 -> {
                val ops = targetObject as CombinedOps
                val remote = ops.remote as RemoteSync
                // Applies the update function inside a new transaction on the remote datastore.
                // Completion is delivered on the work queue's executor to a listener tagged 18,
                // which receives both the ops and the transaction.
                val transaction = RemoteTransaction(remote.datastore)
                val task = (ops.update as UpdateFunction).apply(transaction) as Task<*>
                task.addOnCompleteListener((ops.queue as WorkQueue).executor, TaggedListener(18, ops, transaction))
            }
            24 -> {
                val taskQueue = targetObject as TaskQueue
                val pending = taskQueue.pending
                // Tasks run in order from the front until the list empties or a blocker appears.
                // The blocker is checked before each task, so a task that sets it still runs to
                // completion and is removed, and the loop then stops.
                while (!pending.isEmpty() && taskQueue.blocker == null) {
                    val task = pending[0]
                    // Removal happens after run(), so a task that throws stays at the head of the
                    // list.
                    task.runnable.run()
                    pending.removeAt(0)
                }
            }
            25 -> {
                val scheduler = targetObject as com.razorpay.d_2
                val backfiller = scheduler.d as Backfiller
                // The backfill runs inside a persistence transaction, and its Int result is logged
                // as the number of documents written.
                val written = backfiller.persistence.inTransaction("Backfill Indexes", TaggedAction(backfiller, 24)) as Int
                Diagnostics.log(1, "IndexBackfiller", "Documents written: %s", written)
                // Reschedule the next backfill
                scheduler.b = (scheduler.c as WorkQueue).schedule(
                    TimerKind.INDEX_BACKFILL,
                    Backfiller.rescheduleDelay,
                    TaskRunner(scheduler, 25)
                )
            }
            26 -> {
                val gcScheduler = targetObject as GcScheduler
                val collector = gcScheduler.collector
                val params = gcScheduler.params
                // Collection runs inside a persistence transaction. hasRun is set and the next run
                // is scheduled only if the transaction returns without throwing.
                collector.persistence.inTransaction("Collect garbage", TaggedSupplier(17, collector, params))
                gcScheduler.hasRun = true
                gcScheduler.task = gcScheduler.queue.schedule(
                    TimerKind.GARBAGE_COLLECTION,
                    GcParams.rescheduleDelay,
                    TaskRunner(gcScheduler, 26)
                )
            }
            else -> {
                val migrator = targetObject as SchemaMigrator
                // A one-element array serves as a mutable flag that the row consumer can set while
                // iterating over the query results.
                val buildOverlaysPending = arrayOf(false)
                val store = migrator.store
                store.query("SELECT migration_name FROM data_migrations")
                    .forEachRow(RowConsumer(buildOverlaysPending, 1))
                if (buildOverlaysPending[0]) {
                    // Rebuild each user's overlays, then remove the BUILD_OVERLAYS migration entry
                    val userIds: MutableSet<String> = HashSet()
                    // Gathers the distinct user ids that have mutation queues; use() closes the
                    // cursor even if reading fails.
                    store.query("SELECT DISTINCT uid FROM mutation_queues").openCursor().use { cursor ->
                        while (cursor.moveToNext()) {
                            userIds.add(cursor.getString(0))
                        }
                    }
                    val remoteDocumentCache = store.remoteDocuments
                    for (userName in userIds) {
                        val user = Account(userName)
                        // For each user, the keys touched by every mutation batch are collected
                        // and their remote documents fetched in one getAll call, then passed to
                        // the rebuild.
                        val allMutations = store.mutationQueue(user, store.indexManager(user))
                        val affectedDocumentKeys: MutableSet<Any?> = HashSet()
                        val batches = allMutations.allBatches()
                        for (batch in batches) {
                            affectedDocumentKeys.addAll(batch.keys())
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
                    // The migration entry is deleted only after every user has been processed, so
                    // if any rebuild throws, the entry remains in the table.
                    store.execute("DELETE FROM data_migrations WHERE migration_name = ?", "BUILD_OVERLAYS")
                }
            }
        }
    }

}
