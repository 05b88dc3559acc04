package app.tasks2

/** Watches one stream; K0 runs when the stream opens. */
class StreamObserver(@JvmField val stream: Stream)
