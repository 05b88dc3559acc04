/*
 * The two states a Stream can be in; each Stream begins Initial.
 */
package app.tasks2

enum class StreamState { Initial, Open }
