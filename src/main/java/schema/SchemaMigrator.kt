/*
 * Holds the SqlStore that schema migration works on; it has no methods of its own.
 */
package schema

import persistence.SqlStore

class SchemaMigrator(@JvmField val store: SqlStore)
