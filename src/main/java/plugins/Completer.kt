/*
 * Wraps a CompletableFuture; only the first call to complete sets its value.
 */
package plugins

import java.util.concurrent.CompletableFuture

class Completer {
    @JvmField
    val future = CompletableFuture<Any?>()

    fun complete(value: Any?) {
        future.complete(value)
    }
}
