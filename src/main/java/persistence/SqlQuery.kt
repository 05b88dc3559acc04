/*
 * Wraps a raw query and its string arguments. With openCursor, the caller must close the cursor;
 * forEachRow visits every row and closes the cursor even if the consumer throws.
 */
package persistence

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.util.function.Consumer

class SqlQuery(private val db: SQLiteDatabase, private val sql: String, private val args: Array<out String>) {
    fun openCursor(): Cursor = db.rawQuery(sql, args)

    fun forEachRow(consumer: Consumer<Cursor>) = openCursor().use { while (it.moveToNext()) consumer.accept(it) }
}
