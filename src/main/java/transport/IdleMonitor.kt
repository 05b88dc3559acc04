/*
 * On timeout, queues the task that marks the channel idle on the channel's serializer.
 */
package transport

class IdleMonitor(private val channel: Channel) {
    fun handleTimeout() = channel.serializer.enqueue(ChannelTask(channel, 0))
}
