/*
 * Base for measurement components owned by a MeasurementHost. registerComponent may run once; it
 * bumps the host's component count and, unless initLater is true, marks the component initialized
 * at once. checkRegistered throws until initialized is set.
 */
package measurement;

public class Component {
    public MeasurementHost owner;
    public boolean initialized;
    private boolean registered;

    public Component(MeasurementHost owner) {
        this.owner = owner;
    }

    // True for the components whose init block runs in task type 4; the others are ready once registered.
    protected boolean initLater() {
        return false;
    }

    public void registerComponent() {
        // Either flag already set blocks a second registration.
        if (registered || initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        registered = true;
        owner.componentCount++;
        if (!initLater()) {
            owner.initializedComponents.incrementAndGet();
            initialized = true;
        }
    }

    public void registerEarlyComponent() {
        registerComponent();
    }

    public void checkOnWorkerThread() {
        owner.scheduler.checkOnWorkerThread();
    }

    public void checkRegistered() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }
}
