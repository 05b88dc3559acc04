package diag

import android.util.Log
import java.util.Locale

object Diagnostics {
    /** The platform's limit for trace section names. */
    private const val MAX_SECTION_NAME = 127

    /** level 0 verbose, 1 debug, 2 info, 3 warn, 4 error. */
    @JvmStatic
    fun log(level: Int, tag: String, format: String, vararg args: Any?) {
        // Log.VERBOSE is 2, so levels 0 to 4 map to VERBOSE through ERROR; ENGLISH keeps the
        // digits ASCII.
        Log.println(Log.VERBOSE + level, tag, String.format(Locale.ENGLISH, format, *args))
    }

    @JvmStatic
    fun sectionName(name: String): String = if (name.length <= MAX_SECTION_NAME) name else name.substring(0, MAX_SECTION_NAME)
}
