package records

import android.content.SharedPreferences
import java.util.ArrayDeque

/** A queue of strings saved under [key] as one string, each item followed by [separator] (TaskRunner action 7). */
class PersistedQueue(@JvmField val prefs: SharedPreferences, @JvmField val key: String, @JvmField val separator: String) {
    @JvmField
    val items = ArrayDeque<String>()
}
