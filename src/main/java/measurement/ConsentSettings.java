/*
 * Consent state per ConsentType with a source number. A type counts as granted unless explicitly
 * DENIED, so unset means granted; canOverride lets a lower or equal source replace a stored one.
 * encode and decode map the values to and from a string of one character per type.
 */
package measurement;

import java.util.EnumMap;

public class ConsentSettings {
    public final EnumMap<ConsentType, ConsentStatus> values;
    public final int source;

    public ConsentSettings(EnumMap<ConsentType, ConsentStatus> values, int source) {
        this.values = values;
        this.source = source;
    }

    public ConsentSettings(int source) {
        this(new EnumMap<>(ConsentType.class), source);
    }

    public boolean isGranted(ConsentType type) {
        return values.get(type) != ConsentStatus.DENIED;
    }

    public static boolean canOverride(int proposed, int stored) {
        return proposed <= stored;
    }

    // One character per ConsentType in order: '-' unset, '1' granted, '0' denied.
    static String encode(EnumMap<ConsentType, ConsentStatus> values) {
        StringBuilder out = new StringBuilder();
        for (ConsentType type : ConsentType.values()) {
            ConsentStatus status = values.get(type);
            out.append(status == ConsentStatus.GRANTED ? '1' : status == ConsentStatus.DENIED ? '0' : '-');
        }
        return out.toString();
    }

    static EnumMap<ConsentType, ConsentStatus> decode(String encoded) {
        EnumMap<ConsentType, ConsentStatus> values = new EnumMap<>(ConsentType.class);
        for (ConsentType type : ConsentType.values()) {
            // A short or null string leaves later types unset; "10" sets the first two types to
            // GRANTED and DENIED, and any character other than '-' or '1' decodes as DENIED.
            char c = encoded != null && type.ordinal() < encoded.length() ? encoded.charAt(type.ordinal()) : '-';
            if (c != '-') {
                values.put(type, c == '1' ? ConsentStatus.GRANTED : ConsentStatus.DENIED);
            }
        }
        return values;
    }
}
