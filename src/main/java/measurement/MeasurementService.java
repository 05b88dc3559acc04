/*
 * The binder interface the client calls on the connected service. ServiceTask logs any
 * RemoteException from the calls it makes.
 */
package measurement;

import android.os.Bundle;
import android.os.RemoteException;

public interface MeasurementService {
    void sendScreen(long screenId, String screenName, String screenClass, String packageName) throws RemoteException;

    String getAppInstanceId(AppInfo app) throws RemoteException;

    void setSettings(Bundle settings, AppInfo app) throws RemoteException;

    // The service reads the app's stored consent (consent_settings, dma_consent_settings).
    void setConsent(AppInfo app) throws RemoteException;
}
