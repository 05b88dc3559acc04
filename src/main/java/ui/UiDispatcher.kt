package ui

import java.util.concurrent.ConcurrentLinkedQueue

/** Work queued for the main thread; TaskRunner action 15 flushes it. */
class UiDispatcher {
    @JvmField
    val queue = ConcurrentLinkedQueue<Runnable>()

    companion object {
        @JvmStatic
        fun flush(dispatcher: UiDispatcher) {
            while (true) {
                (dispatcher.queue.poll() ?: return).run()
            }
        }
    }
}
