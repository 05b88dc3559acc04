/*
 * A named app, registered in a process-wide map on construction. byName looks it up and throws
 * when absent; delete marks it deleted and removes the entry only if the name still maps to this
 * instance, so deleting a replaced app leaves its successor registered. ensureAlive throws once
 * delete has run.
 */
package firebase;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppInstance {
    private static final Map<String, AppInstance> APPS = new ConcurrentHashMap<>();
    public final String name;
    public final Context applicationContext;
    public volatile boolean deleted;

    // Replaces an app of the same name.
    public AppInstance(Context context, String name) {
        this.name = name;
        this.applicationContext = context.getApplicationContext();
        APPS.put(name, this);
    }

    public static AppInstance byName(String name) {
        AppInstance app = APPS.get(name);
        if (app == null) {
            throw new IllegalStateException("No app named " + name);
        }
        return app;
    }

    public void delete() {
        deleted = true;
        APPS.remove(name, this);
    }

    public void ensureAlive() {
        if (deleted) {
            throw new IllegalStateException("App " + name + " was deleted");
        }
    }
}
