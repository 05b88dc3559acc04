/*
 * Builds request headers: the auth and App Check headers only when those values are non-null, and
 * the package header on every call.
 */
package requests;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class StorageRequest {
    public final Map<String, String> headers = new HashMap<>();

    public void prepare(Context context, String auth, String appCheck) {
        if (auth != null) {
            headers.put("Authorization", auth);
        }
        if (appCheck != null) {
            headers.put("X-Firebase-AppCheck", appCheck);
        }
        headers.put("X-Android-Package", context.getPackageName());
    }
}
