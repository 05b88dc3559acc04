/*
 * Picks the best matching font from a provider's list and builds a Typeface from that font's file.
 */
package typefaces

import android.content.Context
import android.graphics.Typeface
import android.provider.FontsContract
import java.io.IOException
import kotlin.math.abs

class TypefaceSupport {
    /** The font closest to [style] (Typeface.BOLD / ITALIC bits), or null when it cannot be opened. */
    fun createFromFontInfo(context: Context, fonts: Array<FontsContract.FontInfo>, style: Int): Typeface? {
        val weight = if (style and Typeface.BOLD != 0) 700 else 400
        val italic = style and Typeface.ITALIC != 0
        // The score is twice the weight distance plus 1 for an italic mismatch, so weight matters
        // most. For bold (700), a 700 italic font scores 1 and beats a 600 regular font at 200. An
        // empty array returns null.
        val font = fonts.minByOrNull { abs(it.weight - weight) * 2 + if (it.isItalic == italic) 0 else 1 } ?: return null
        return try {
            // A null descriptor also gives null; use closes the descriptor after the Typeface is
            // built.
            context.contentResolver.openFileDescriptor(font.uri, "r")?.use {
                Typeface.Builder(it.fileDescriptor).setWeight(font.weight).setItalic(font.isItalic).build()
            }
        } catch (e: IOException) {
            null
        }
    }

    companion object {
        @JvmField
        val impl = TypefaceSupport()
    }
}
