package persistence

import android.database.Cursor
import java.util.function.Consumer

/** 1: a row naming the BUILD_OVERLAYS migration sets the flag. */
class RowConsumer(private val flag: Array<Boolean>, tag: Int) : Consumer<Cursor> {
    override fun accept(row: Cursor) {
        // Expects migration_name in column 0; any other name leaves the flag unchanged.
        if (row.getString(0) == "BUILD_OVERLAYS") flag[0] = true
    }
}
