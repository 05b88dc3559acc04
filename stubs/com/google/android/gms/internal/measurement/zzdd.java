// Stand-in for the measurement initialization parameters (dynamite version and extra bundle).
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public class zzdd {
    public long zza;
    public Bundle zzd;
}
