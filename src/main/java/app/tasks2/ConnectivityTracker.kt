package app.tasks2

import android.util.Log
import timers.DelayedRunner

/** Online states: 0 unknown, 1 waiting for the backend, 2 online, 3 offline. */
class ConnectivityTracker {
    @JvmField
    var timeoutTask: DelayedRunner? = null
    @JvmField
    var onlineState = 0

    fun report(message: String) {
        Log.w("ConnectivityTracker", message)
    }

    fun updateState(state: Int) {
        // Leaving a state drops its pending timeout.
        if (state != onlineState) {
            // Cancel and clear it, so a stale timeout cannot act on the new state.
            timeoutTask?.cancel()
            timeoutTask = null
        }
        // Setting the same state again keeps its running timeout.
        onlineState = state
    }
}
