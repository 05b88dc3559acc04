package transport

/** 0: the channel goes idle; 1: it wakes from idle. */
class ChannelTask(private val channel: Channel, private val code: Int) : Runnable {
    override fun run() {
        // Any code other than 0 or 1 leaves the channel unchanged.
        when (code) {
            0 -> channel.idle = true
            1 -> channel.idle = false
        }
    }
}
