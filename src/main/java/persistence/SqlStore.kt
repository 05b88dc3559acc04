package persistence

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import auth.Account
import combined.CombinedOps
import java.util.function.Supplier

/** The local store on an open database; creates its tables if missing. */
class SqlStore(private val db: SQLiteDatabase) {
    @JvmField
    val remoteDocuments = RemoteDocuments(this)

    init {
        // IF NOT EXISTS lets an existing database open without error. Columns of tables that
        // already exist are not changed.
        for (table in arrayOf(
            "data_migrations (migration_name TEXT PRIMARY KEY)",
            "mutation_queues (uid TEXT PRIMARY KEY)",
            "mutations (uid TEXT, batch_id INTEGER, path TEXT, contents TEXT)",
            "remote_documents (path TEXT PRIMARY KEY, contents TEXT, read_time INTEGER)",
            "document_overlays (uid TEXT, path TEXT, contents TEXT, PRIMARY KEY (uid, path))",
            "index_entries (path TEXT PRIMARY KEY, contents TEXT)"
        )) db.execSQL("CREATE TABLE IF NOT EXISTS $table")
    }

    /**
     * Arguments bind to the ? placeholders in order.
     */
    fun query(sql: String, vararg args: String) = SqlQuery(db, sql, args)

    /** Runs one statement with its arguments bound; returns the rows it changed. */
    fun execute(sql: String, vararg args: Any?): Int = db.compileStatement(sql).use { s ->
        args.forEachIndexed { i, a -> DatabaseUtils.bindObjectToProgram(s, i + 1, a) }
        // The count covers only this one statement.
        s.executeUpdateDelete()
    }

    fun inTransaction(label: String, body: Supplier<*>): Any? {
        Log.d("SqlStore", "Starting transaction: $label")
        db.beginTransaction()
        try {
            // Success is marked only after body returns. If body throws, endTransaction rolls
            // everything back.
            return body.get().also { db.setTransactionSuccessful() }
        } finally {
            db.endTransaction()
        }
    }

    fun mutationQueue(user: Account, indexManager: Any?) = CombinedOps(this, user, indexManager)

    // Index entries are shared by all users, so every user gets the store's backfiller.
    fun indexManager(user: Account) = Backfiller(this)

    fun overlayCache(user: Account) = OverlayCache(this, user)
}
