/*
 * Pairs a channel's task serializer with a volatile idle flag.
 */
package transport

class Channel {
    @JvmField
    val serializer = Serializer()
    @Volatile
    @JvmField
    var idle = false
}
