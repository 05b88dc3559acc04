package transport

import scheduling.ScheduledHandle
import java.util.concurrent.Future

/** A call's pending timer: the handle and the future that runs it (TaskRunner action 17 stops it). */
class CallTimer(@JvmField var handle: ScheduledHandle?, @JvmField var future: Future<*>?)
