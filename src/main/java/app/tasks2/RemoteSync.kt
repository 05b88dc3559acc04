/*
 * Carries a single Datastore, exposed as a public field.
 */
package app.tasks2

import remote.Datastore

class RemoteSync(@JvmField val datastore: Datastore)
