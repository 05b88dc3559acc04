package measurement;

// A user property of one app, as sent to the upload service (task type 5).
public final class PropertyRecord {
    /**
     * Both fields are final and set only in the constructor.
     */
    public final String appId;
    public final UserProperty property;

    public PropertyRecord(String appId, UserProperty property) {
        this.appId = appId;
        this.property = property;
    }
}
