// Stand-in for the dynamite measurement service, which holds the measurement host.
package com.google.android.gms.measurement.internal;

import measurement.MeasurementHost;

public class AppMeasurementDynamiteService {
    public MeasurementHost a;
}
