// Stand-in for the remote backend's datastore: keeps committed writes in memory.
package remote;

import java.util.HashMap;
import java.util.Map;

public class Datastore {
    public final Map<String, Object> documents = new HashMap<>();

    public synchronized void commit(Map<String, ?> writes) {
        documents.putAll(writes);
    }
}
