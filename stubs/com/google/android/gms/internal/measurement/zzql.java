// Stand-in for a measurement feature-flag check; the feature is on unless a caller turns it off.
package com.google.android.gms.internal.measurement;

public final class zzql {
    public static boolean enabled = true;

    public static boolean zza() {
        return enabled;
    }
}
