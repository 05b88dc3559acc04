/*
 * check throws IllegalStateException with the message on a false condition; mapFile memory-maps
 * the file behind a content URI.
 */
package checks

import android.content.Context
import android.net.Uri
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

object Checks {
    fun check(message: String, condition: Boolean) {
        if (!condition) throw IllegalStateException(message)
    }

    /** The file behind [uri] mapped read-only, or null when it cannot be read. */
    fun mapFile(context: Context, uri: Uri): ByteBuffer? = try {
        // A null descriptor yields null; the descriptor and channel close after mapping, and the
        // mapping stays valid without them.
        context.contentResolver.openFileDescriptor(uri, "r")?.use { pfd ->
            FileInputStream(pfd.fileDescriptor).channel.use { it.map(FileChannel.MapMode.READ_ONLY, 0, it.size()) }
        }
    } catch (e: IOException) {
        null
    }
}
