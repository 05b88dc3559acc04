package app.tasks2

/** The delay before the next reconnect; reset() makes the next attempt immediate. */
class Backoff(@JvmField var delayMs: Long = 0) {
    /**
     * delayMs also starts at 0, so a fresh Backoff retries at once too.
     */
    fun reset() {
        delayMs = 0
    }
}
