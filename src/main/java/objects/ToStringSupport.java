/*
 * Names the builder with the object's runtime simple class name, not its declared type.
 */
package objects;

import measurement.StringPreference;

public final class ToStringSupport {
    // A builder that prints "SimpleClassName{value, ...}".
    public static StringPreference helperFor(Object self) {
        return new StringPreference(self.getClass().getSimpleName());
    }
}
