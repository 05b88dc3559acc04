/*
 * Holds the app's identity fields for measurement, registered as a component whose initialization
 * is deferred.
 */
package measurement;

import java.util.List;

public class AppIdentity extends Component {
    public final long bundledSdkVersion, dynamiteVersion;
    public String packageName, installerPackage, versionName, appName, googleAppId, trackedId;
    public int versionCode, deviceFlag;
    public long installTimestamp;
    public List<String> safelistedEvents;

    public AppIdentity(MeasurementHost owner, long bundledSdkVersion, long dynamiteVersion) {
        super(owner);
        this.bundledSdkVersion = bundledSdkVersion;
        this.dynamiteVersion = dynamiteVersion;
    }

    /**
     * True defers initialization: registerComponent counts it but leaves initialized false until
     * its init runs.
     */
    @Override
    protected boolean initLater() {
        return true;
    }

    public String getAppPackage() {
        return packageName;
    }

    public String getGoogleAppId() {
        return googleAppId;
    }

    /**
     * Clears both the stored instance id pref and the frontend's cached copy.
     */
    public void refresh() {
        owner.prefs.instanceIdPref.set(null);
        owner.frontend.cachedInstanceId.set(null);
    }
}
