// Stand-in for the Flutter engine's JNI bridge: records the calls the engine would receive.
package io.flutter.embedding.engine;

public class FlutterJNI {
    public volatile int fontManagerPrefetches;

    public synchronized void prefetchDefaultFontManager() {
        fontManagerPrefetches++;
    }
}
