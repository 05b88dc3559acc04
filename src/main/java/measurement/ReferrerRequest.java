package measurement;

// A request for the install referrer of one package (task type 3).
public final class ReferrerRequest {
    public final ReferrerClient client;
    /**
     * Both fields are final, so a request always stays tied to one package.
     */
    public final String packageName;

    public ReferrerRequest(ReferrerClient client, String packageName) {
        this.client = client;
        this.packageName = packageName;
    }
}
