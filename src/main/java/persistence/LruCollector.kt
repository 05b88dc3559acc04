package persistence

class LruCollector(@JvmField val persistence: SqlStore) {
    /** Keeps the [GcParams.limit] most recently read documents; returns how many it dropped. */
    fun collect(params: GcParams): Int = persistence.execute(
        "DELETE FROM remote_documents WHERE path NOT IN " +
            "(SELECT path FROM remote_documents ORDER BY read_time DESC LIMIT ?)", params.limit
    )
}
