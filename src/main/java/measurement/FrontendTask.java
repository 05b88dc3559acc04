package measurement;

// A delayed frontend step: kind 0 processes trigger URIs, kind 2 refreshes the TCF data.
public class FrontendTask extends DelayedTask {
    public final Frontend frontend;
    public final int kind;

    public FrontendTask(Frontend frontend, MeasurementHost host, int kind) {
        super(host);
        this.frontend = frontend;
        this.kind = kind;
    }

    /**
     * Both steps check that they run on the worker thread, and throw otherwise.
     */
    @Override
    public void runNow() {
        // Kinds other than 0 and 2 do nothing.
        if (kind == 0) {
            frontend.processTriggers();
        } else if (kind == 2) {
            frontend.refreshTcfData();
        }
    }
}
