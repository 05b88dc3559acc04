/*
 * Package name, Google app id and version name of an app, fixed at construction, as passed to
 * service tasks.
 */
package measurement;

public class AppInfo {
    public final String packageName;
    public final String googleAppId;
    public final String versionName;

    public AppInfo(String packageName, String googleAppId, String versionName) {
        this.packageName = packageName;
        this.googleAppId = googleAppId;
        this.versionName = versionName;
    }
}
