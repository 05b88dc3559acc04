/*
 * Wraps a Context to ask whether the app runs as an instant app; instances come only from of.
 */
package device;

import android.content.Context;

public final class PackageChecks {
    private final Context context;

    private PackageChecks(Context context) {
        this.context = context;
    }

    public static PackageChecks of(Context context) {
        return new PackageChecks(context);
    }

    public boolean isInstantApp() {
        return context.getPackageManager().isInstantApp();
    }
}
