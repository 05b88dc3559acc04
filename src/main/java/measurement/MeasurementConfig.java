/*
 * Reads settings from the app's manifest meta-data, fetching it again on every call, and answers
 * flag and consent-default queries from it. A missing package or a missing key gives null, which
 * Flag.get treats as no override.
 */
package measurement;

import android.content.pm.PackageManager;
import android.os.Bundle;

public class MeasurementConfig extends Component {
    public static final long SDK_VERSION = 130000L;
    public String debugApp;
    public boolean serviceSide;

    public MeasurementConfig(MeasurementHost owner) {
        super(owner);
    }

    public Bundle getMetadata() {
        try {
            return owner.context.getPackageManager()
                    .getApplicationInfo(owner.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public long checkVersion() {
        return SDK_VERSION;
    }

    public boolean isEnabled(String appId, Flags.Flag<Boolean> flag) {
        // appId is not consulted; the flag's own name is the meta-data key.
        return flag.get(readBoolean(flag.name));
    }

    public ConsentStatus readConsentDefault(String key, boolean dma) {
        Boolean value = readBoolean(key);
        // The dma argument is ignored, and only the presence and value of key decide the result.
        return value == null ? ConsentStatus.UNINITIALIZED : value ? ConsentStatus.GRANTED : ConsentStatus.DENIED;
    }

    public Boolean readBoolean(String key) {
        Bundle metadata = getMetadata();
        return metadata == null || !metadata.containsKey(key) ? null : metadata.getBoolean(key);
    }

    public boolean isServiceSide() {
        return serviceSide;
    }

    public boolean hasDeferredCollection() {
        Bundle metadata = getMetadata();
        // Only the key's presence counts, not its value, so a stored false still reads as
        // deferred.
        return metadata != null && metadata.containsKey("firebase_analytics_collection_deferred");
    }
}
