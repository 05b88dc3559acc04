/*
 * Returns the override when non-empty, else the google_app_id string resource of the app's
 * package, or null when no such resource exists, as identifier 0 shows.
 */
package measurement;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

public final class AppIdLoader {
    public static String load(Context context, String override) {
        if (!TextUtils.isEmpty(override)) {
            return override;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier("google_app_id", "string", context.getPackageName());
        return id == 0 ? null : res.getString(id);
    }
}
