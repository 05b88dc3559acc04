/*
 * Builds a Task from a RemoteTransaction; usable as a Kotlin lambda.
 */
package functions

import com.google.android.gms.tasks.Task
import remote.RemoteTransaction

fun interface UpdateFunction {
    fun apply(transaction: RemoteTransaction): Task<*>
}
