// Stand-in for the measurement upload eligibility states.
package com.google.android.gms.internal.measurement;

public enum zzin {
    CLIENT_UPLOAD_ELIGIBLE, NO_JOB_SCHEDULER
}
