/*
 * Writes a user's overlay for one path, replacing any existing row for the same user and path.
 */
package persistence

import auth.Account

class OverlayCache(private val store: SqlStore, private val user: Account) {
    fun save(path: String, contents: String?) {
        store.execute("INSERT OR REPLACE INTO document_overlays (uid, path, contents) VALUES (?, ?, ?)", user.uid, path, contents)
    }
}
