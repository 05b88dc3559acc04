/*
 * Helper checks used across the client: name validation, debug-package matching, the platform
 * level, permissions and manifest components. sendLong returns a long to a wrapper inside a
 * Bundle.
 */
package measurement;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import com.google.android.gms.internal.measurement.zzcu;
import java.util.concurrent.atomic.AtomicLong;

public class MeasurementUtils extends Component {
    // The app's manifest components the client uses.
    public static final String RECEIVER = "com.google.android.gms.measurement.AppMeasurementReceiver";
    public static final String SERVICE = "com.google.android.gms.measurement.AppMeasurementService";
    public static final String JOB_SERVICE = "com.google.android.gms.measurement.AppMeasurementJobService";
    public final AtomicLong randomId = new AtomicLong();

    public MeasurementUtils(MeasurementHost owner) {
        super(owner);
    }

    @Override
    protected boolean initLater() {
        return true;
    }

    public boolean isValidName(String kind, String name) {
        // A name must start with a letter and contain at most 40 letters, digits or underscores.
        // For example "event_1" passes, while "1event" and null fail and are logged.
        if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]{0,39}")) {
            owner.logger.error.logValues("Invalid name. kind, name", kind, name);
            return false;
        }
        return true;
    }

    public boolean isDebugPackage(String app, String debugApp) {
        // A null or empty debug app never matches, even against an empty app name.
        return debugApp != null && !debugApp.isEmpty() && debugApp.equals(app);
    }

    // 1 when the platform has the measurement API (SDK 33 and later).
    public int getTriggerMode() {
        return Build.VERSION.SDK_INT >= 33 ? 1 : 0;
    }

    public boolean hasPermission(String permission) {
        // checkCallingOrSelfPermission also passes when an IPC caller holds the permission.
        return owner.context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReceiverEnabled(Context context) {
        return isEnabled(context, RECEIVER, false);
    }

    public static boolean isServiceEnabled(Context context) {
        return isEnabled(context, SERVICE, true);
    }

    private static boolean isEnabled(Context context, String name, boolean service) {
        ComponentName component = new ComponentName(context, name);
        try {
            PackageManager pm = context.getPackageManager();
            // Services and receivers need different PackageManager lookups. A component missing
            // from the manifest throws NameNotFoundException and counts as disabled.
            ComponentInfo info = service ? pm.getServiceInfo(component, 0) : pm.getReceiverInfo(component, 0);
            return info != null && info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void sendLong(zzcu receiver, long value) {
        Bundle bundle = new Bundle();
        // The value travels under key "r". A RemoteException is logged as a warning and not
        // rethrown.
        bundle.putLong("r", value);
        try {
            receiver.zzb(bundle);
        } catch (RemoteException e) {
            owner.logger.warning.logValue(e, "Error returning long value to wrapper");
        }
    }
}
