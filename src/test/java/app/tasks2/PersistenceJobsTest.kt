/*
 * Runs persistence jobs through TaskRunner against a fresh in-memory SQLite database and checks
 * the rows they leave behind. Tests seed tables through store.execute, with docs filling
 * remote_documents, then read results back with rows, which joins each row's columns with a pipe.
 * The database is closed after every test. The type codes covered are 23 (a remote update), 25
 * (index backfill), 26 (garbage collection) and 99 (a schema migration).
 */
package app.tasks2

import android.database.sqlite.SQLiteDatabase
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.razorpay.d_2
import combined.CombinedOps
import engine.GcScheduler
import functions.UpdateFunction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import persistence.Backfiller
import persistence.GcParams
import persistence.LruCollector
import persistence.SqlStore
import queues.WorkQueue
import remote.Datastore
import schema.SchemaMigrator
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PersistenceJobsTest {
    /**
     * create(null) gives an in-memory database, so every test starts from empty tables.
     */
    private val db = SQLiteDatabase.create(null)
    private val store = SqlStore(db)
    private val queue = WorkQueue()

    @After
    fun closeDb() = db.close()

    private fun rows(sql: String): List<String> {
        val out = ArrayList<String>()
        // Each column is read as a string and joined with "|", so a row with path a and contents
        // va reads "a|va".
        store.query(sql).forEachRow { out.add((0 until it.columnCount).joinToString("|") { i -> it.getString(i) }) }
        return out
    }

    private fun docs(vararg pathAndTime: Pair<String, Int>) = pathAndTime.forEach {
        // Contents are "v" plus the path, so path b stores "vb", matching the rows expected in
        // k25.
        store.execute("INSERT INTO remote_documents (path, contents, read_time) VALUES (?, ?, ?)", it.first, "v" + it.first, it.second)
    }

    private fun update(ds: Datastore, key: String, outcome: Task<Any?>): Task<Any?> {
        // The function writes key = 1 and key-log = 2 and then returns the given outcome, so the
        // outcome alone decides whether the writes are kept.
        val ops = CombinedOps(RemoteSync(ds), UpdateFunction { it.set(key, 1); it.set("$key-log", 2); outcome }, queue)
        TaskRunner(ops, 23).run()
        val done = CountDownLatch(1)
        // The executor runs the listener inline, and the latch waits up to 5 seconds for the task
        // to complete.
        ops.result.task.addOnCompleteListener({ it.run() }) { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        return ops.result.task
    }

    @Test
    fun k23_updateCommitted() {
        val ds = Datastore()
        assertEquals("ok", update(ds, "rooms/a", TaskCompletionSource<Any?>().apply { trySetResult("ok") }.task).result)
        val failed = TaskCompletionSource<Any?>().apply { setException(IllegalStateException("conflict")) }.task
        assertEquals("conflict", update(ds, "rooms/b", failed).exception!!.message)
        // Only rooms/a and its log remain; the update that failed with "conflict" left nothing for
        // rooms/b.
        assertEquals(mapOf("rooms/a" to 1, "rooms/a-log" to 2), ds.documents)
    }

    @Test
    fun k25_backfillIndexes() {
        docs("a" to 1, "b" to 2, "c" to 3)
        store.execute("INSERT INTO index_entries (path, contents) VALUES (?, ?)", "a", "va")
        val backfill = d_2(queue, Backfiller(store))
        TaskRunner(backfill, 25).run()
        assertEquals(listOf("a|va", "b|vb", "c|vc"), rows("SELECT path, contents FROM index_entries ORDER BY path"))
        // Traced: a already had an index entry, so only b and c are written, giving a count of 2.
        assertEquals("Documents written: 2", ShadowLog.getLogsForTag("IndexBackfiller").last().msg)
        assertNotNull(backfill.b)
    }

    @Test
    fun k26_collectGarbage() {
        docs("a" to 1, "b" to 3, "c" to 2, "d" to 0)
        val gc = GcScheduler(LruCollector(store), GcParams(2), queue)
        TaskRunner(gc, 26).run()
        // Traced with GcParams(2) and read times a 1, b 3, c 2, d 0: the two most recently read, b
        // and c, are kept, while a and d are removed.
        assertEquals(listOf("b", "c"), rows("SELECT path FROM remote_documents ORDER BY path"))
        assertTrue(gc.hasRun)
        assertNotNull(gc.task)
    }

    private fun mutations(migration: String) {
        store.execute("INSERT INTO data_migrations (migration_name) VALUES (?)", migration)
        docs("a" to 1, "b" to 1)
        for (w in listOf("alice|1|a|x1", "alice|1|b|y1", "alice|2|a|x2", "bob|1|b|yb", "bob|1|c|zb")) {
            // Each string splits into uid, batch id, path and contents.
            val (uid, batch, path, contents) = w.split("|")
            // OR IGNORE keeps the repeated alice and bob queue rows from failing on the second
            // insert.
            store.execute("INSERT OR IGNORE INTO mutation_queues (uid) VALUES (?)", uid)
            store.execute("INSERT INTO mutations (uid, batch_id, path, contents) VALUES (?, ?, ?, ?)", uid, batch.toLong(), path, contents)
        }
        TaskRunner(SchemaMigrator(store), 99).run()
    }

    @Test
    fun kElse_overlaysRebuilt() {
        mutations("BUILD_OVERLAYS")
        assertEquals(listOf("alice|a|x2", "alice|b|y1", "bob|b|yb", "bob|c|zb"),
            rows("SELECT uid, path, contents FROM document_overlays ORDER BY uid, path"))
        assertEquals(listOf<String>(), rows("SELECT migration_name FROM data_migrations"))
    }

    @Test
    fun kElse_noRebuildWithoutBuildOverlays() {
        mutations("OTHER")
        assertEquals(listOf<String>(), rows("SELECT uid FROM document_overlays"))
        // With any migration name other than BUILD_OVERLAYS, no overlays are built and the row
        // stays.
        assertEquals(listOf("OTHER"), rows("SELECT migration_name FROM data_migrations"))
    }
}
