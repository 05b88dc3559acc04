/*
 * Holds how many documents LRU collection keeps, plus a five-minute rescheduling delay.
 */
package persistence

class GcParams(@JvmField val limit: Int) {
    companion object {
        const val rescheduleDelay = 300_000L
    }
}
