/*
 * Receives the result of a load, or the error when it fails.
 */
package emoji

interface LoadCallback {
    fun onLoaded(result: Any?)
    fun onFailed(error: Throwable?)
}
