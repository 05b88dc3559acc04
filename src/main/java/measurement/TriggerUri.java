/*
 * A plain mutable holder pairing a trigger URI with its timestamp and a numeric source.
 */
package measurement;

public class TriggerUri {
    public String uri;
    public long timestamp;
    public int source;

    public TriggerUri(String uri, long timestamp, int source) {
        this.uri = uri;
        this.timestamp = timestamp;
        this.source = source;
    }
}
