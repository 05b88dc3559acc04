package measurement;

// Asks the install-referrer service on behalf of a measurement host.
public final class ReferrerClient {
    /**
     * Holds only the host, set once in the constructor.
     */
    public final MeasurementHost host;

    public ReferrerClient(MeasurementHost host) {
        this.host = host;
    }
}
