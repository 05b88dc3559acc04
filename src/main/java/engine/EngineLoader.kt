/*
 * Holds the EngineHost this loader works with.
 */
package engine

class EngineLoader(@JvmField val host: EngineHost)
