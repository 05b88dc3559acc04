package shared

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import combined.CombinedOps
import remote.RemoteTransaction

/** 18: a succeeded update commits its transaction; a failed one fails the runner's result. */
class TaggedListener<T>(tag: Int, private val ops: Any, private val transaction: Any) : OnCompleteListener<T> {
    override fun onComplete(task: Task<T>) {
        val result = (ops as CombinedOps).result
        if (task.isSuccessful) {
            (transaction as RemoteTransaction).commit()
            // trySetResult ignores a result that is already set, whereas setException below throws
            // in that case.
            result.trySetResult(task.result)
        } else {
            result.setException(task.exception)
        }
    }
}
