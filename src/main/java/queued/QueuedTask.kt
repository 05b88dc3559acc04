/*
 * Wraps a Runnable so it can be held in a TaskQueue's pending list.
 */
package queued

class QueuedTask(@JvmField val runnable: Runnable)
