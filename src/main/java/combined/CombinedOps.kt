package combined

import auth.Account
import com.google.android.gms.tasks.TaskCompletionSource
import persistence.SqlStore
import records.MutationBatch

/**
 * A remote update run (remote sync, update function, work queue) whose outcome is [result].
 * As a mutation queue, remote is the store, update the user and queue the index manager.
 */
class CombinedOps(@JvmField val remote: Any?, @JvmField val update: Any?, @JvmField val queue: Any?) {
    @JvmField
    val result = TaskCompletionSource<Any?>()

    /** The user's batches in batch order. */
    fun allBatches(): ArrayList<MutationBatch> {
        // Rows come sorted by batch_id; LinkedHashMap groups them per batch and keeps that order.
        val batches = LinkedHashMap<Long, MutationBatch>()
        (remote as SqlStore).query("SELECT batch_id, path, contents FROM mutations WHERE uid = ? ORDER BY batch_id", (update as Account).uid)
            .forEachRow { batches.getOrPut(it.getLong(0)) { MutationBatch(HashMap()) }.writes[it.getString(1)] = it.getString(2) }
        // A user with no rows gets an empty list.
        return ArrayList(batches.values)
    }
}
