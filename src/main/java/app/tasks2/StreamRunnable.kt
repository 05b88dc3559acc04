/*
 * Runs a stream callback chosen by code; code 1 clears the stream's pending health check and, if
 * the stream is open, logs a debug line.
 */
package app.tasks2

import diag.Diagnostics

/** 1: the health check fired. */
class StreamRunnable(private val stream: Stream, private val code: Int) : Runnable {
    override fun run() {
        if (code == 1) {
            stream.healthCheck = null
            if (stream.state == StreamState.Open) {
                Diagnostics.log(1, "Stream", "(%x) Health check fired", System.identityHashCode(stream))
            }
        }
    }
}
