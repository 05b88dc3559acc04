package app.tasks2

/** Watches one stream; TaskRunner action 0 runs when the stream opens. */
class StreamObserver(@JvmField val stream: Stream)
