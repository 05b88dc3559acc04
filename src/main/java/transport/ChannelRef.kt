/*
 * Holds a reference to one Channel.
 */
package transport

class ChannelRef(@JvmField val channel: Channel)
