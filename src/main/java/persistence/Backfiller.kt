package persistence

class Backfiller(@JvmField val persistence: SqlStore) {
    /** Indexes the documents not yet indexed; returns how many. */
    fun backfill(): Int = persistence.execute(
        "INSERT INTO index_entries (path, contents) SELECT path, contents FROM remote_documents " +
            "WHERE path NOT IN (SELECT path FROM index_entries)"
    )

    companion object {
        const val rescheduleDelay = 60_000L
    }
}
