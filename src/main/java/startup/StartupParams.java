/*
 * An immutable pair of initialization data and a version number used at measurement startup.
 */
package startup;

import com.google.android.gms.internal.measurement.zzdd;

public class StartupParams {
    public final zzdd initData;
    public final long version;

    public StartupParams(zzdd initData, long version) {
        this.initData = initData;
        this.version = version;
    }
}
