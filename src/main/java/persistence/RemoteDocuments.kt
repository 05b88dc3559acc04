package persistence

class RemoteDocuments(private val store: SqlStore) {
    /** Each key with its contents, null where the document is missing. */
    fun getAll(keys: Collection<*>): Map<Any?, String?> = keys.associateWith { key ->
        store.query("SELECT contents FROM remote_documents WHERE path = ?", key as String)
            .openCursor().use { if (it.moveToNext()) it.getString(0) else null }
    }
}
