/*
 * Holds a FlutterJNI instance as a public field.
 */
package engine

import io.flutter.embedding.engine.FlutterJNI

class EngineHost(@JvmField val flutterJni: FlutterJNI)
