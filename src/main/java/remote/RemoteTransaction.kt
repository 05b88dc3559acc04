package remote

/** Writes staged until [commit] hands them to the datastore together. */
class RemoteTransaction(private val datastore: Datastore) {
    private val writes = HashMap<String, Any?>()

    fun set(key: String, value: Any?) {
        // Setting a key again replaces its staged value; null is kept as a value.
        writes[key] = value
    }

    fun commit() = datastore.commit(writes)
}
