/*
 * Holds DMA consent as a source number, a map of consent statuses, an optional DMA-region flag and
 * an optional region. The serialized string is built once in the constructor. parse turns that
 * string back into an object, fromBundle reads only ad_user_data, and the Boolean constructor
 * expands one value into an encoded consent map.
 */
package measurement;

import android.os.Bundle;
import java.util.EnumMap;

// DMA consent as stored under "dma_consent_settings": "source;consent;dmaRegion;region".
public class DmaConsent {
    public final int source;
    public final EnumMap<ConsentType, ConsentStatus> values;
    public final Boolean dmaRegion;
    public final String region;
    public final String serialized;

    public DmaConsent(EnumMap<ConsentType, ConsentStatus> values, int source, Boolean dmaRegion, String region) {
        this.values = values;
        this.source = source;
        this.dmaRegion = dmaRegion;
        this.region = region;
        // A null dmaRegion is written as the text "null", which parse maps back to null. A null
        // region is written as an empty string.
        serialized = source + ";" + ConsentSettings.encode(values) + ";" + dmaRegion + ";" + (region == null ? "" : region);
    }

    public DmaConsent(Boolean adUserData, int source, Boolean dmaRegion, String region) {
        // AD_USER_DATA is the third character of the encoded consent.
        this(ConsentSettings.decode("--" + (adUserData == null ? "-" : adUserData ? "1" : "0")), source, dmaRegion, region);
    }

    public static DmaConsent parse(String stored) {
        if (stored == null) {
            // With nothing stored, the result has an empty map and source 100.
            return new DmaConsent(new EnumMap<>(ConsentType.class), 100, null, null);
        }
        // The limit of 4 keeps any further semicolons inside the region part. Trailing empty parts
        // are kept, so "1;;null;" still yields four parts.
        String[] parts = stored.split(";", 4);
        return new DmaConsent(ConsentSettings.decode(parts[1]), Integer.parseInt(parts[0]),
                parts[2].equals("null") ? null : Boolean.valueOf(parts[2]), parts[3].isEmpty() ? null : parts[3]);
    }

    // The bundle holds "ad_user_data" as "granted" or "denied".
    public static DmaConsent fromBundle(int source, Bundle bundle) {
        String value = bundle.getString("ad_user_data");
        // Any value other than "granted" becomes false, and a missing key gives null.
        return new DmaConsent(value == null ? null : value.equals("granted"), source, null, null);
    }

    @Override
    public String toString() {
        return "source=" + source + ", consent=" + values + ", dmaRegion=" + dmaRegion + ", region=" + region;
    }
}
