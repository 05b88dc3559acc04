// Stand-in for AndroidX's LifecycleRegistry: holds the current state.
package androidx.lifecycle;

public class LifecycleRegistry {
    public volatile Lifecycle.State state = Lifecycle.State.INITIALIZED;

    /**
     * Sets the state directly; AndroidX also checks for the main thread and notifies observers.
     */
    public void handleLifecycleEvent(Lifecycle.Event event) {
        state = event.target;
    }
}
