/*
 * The holder adds no logic of its own: each of its four public methods calls the matching
 * package-private UploadService method directly. The calls run on the caller's own thread with no
 * hand-off. Every client of this binder therefore reads and writes the same in-memory maps of the
 * wrapped service.
 */
package measurement;

import android.os.Binder;
import android.os.Bundle;

// The binder an in-app measurement service hands out: a MeasurementService that calls its UploadService.
public final class UploadServiceHolder extends Binder implements MeasurementService {
    public final UploadService service;

    public UploadServiceHolder(UploadService service) {
        this.service = service;
    }

    @Override
    public void sendScreen(long screenId, String screenName, String screenClass, String packageName) {
        service.sendScreen(screenId, screenName, screenClass, packageName);
    }

    @Override
    public String getAppInstanceId(AppInfo app) {
        return service.getAppInstanceId(app);
    }

    @Override
    public void setSettings(Bundle settings, AppInfo app) {
        service.setSettings(settings, app);
    }

    @Override
    public void setConsent(AppInfo app) {
        service.setConsent(app);
    }
}
