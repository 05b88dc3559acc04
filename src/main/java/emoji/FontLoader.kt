package emoji

import android.content.Context
import android.provider.FontRequest
import android.provider.FontsContract

/** Loads the emoji font of [request] for [callback] (TaskRunner action 6). */
class FontLoader(@JvmField val context: Context, private val request: FontRequest, @JvmField var callback: LoadCallback?) {
    @JvmField
    val lock = Any()

    fun fetchFont(): FontsContract.FontInfo {
        // null means no cancellation signal, so the fetch runs to completion.
        val result = FontsContract.fetchFonts(context, null, request)
        if (result.statusCode != FontsContract.FontFamilyResult.STATUS_OK) {
            throw RuntimeException("fetchFonts failed (" + result.statusCode + ")")
        }
        // A non-OK status and an empty font list both end in a RuntimeException.
        return result.fonts.firstOrNull() ?: throw RuntimeException("fetchFonts failed (empty result)")
    }

    /** Drops the callback, so a finished loader does not fetch again. */
    fun cleanup() {
        // The lock guards callback against a concurrent reader.
        synchronized(lock) { callback = null }
    }
}
