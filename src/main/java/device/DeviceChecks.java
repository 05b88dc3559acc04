package device;

import android.content.Context;
import android.content.pm.PackageManager;

public final class DeviceChecks {
    // A watch or a car: devices the client reports apart from phones and tablets.
    public static boolean isSpecialDevice(Context context) {
        PackageManager pm = context.getPackageManager();
        // True when either feature is present; phones and tablets report neither.
        return pm.hasSystemFeature(PackageManager.FEATURE_WATCH) || pm.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE);
    }
}
