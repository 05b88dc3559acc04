/*
 * A storage request that adds the resumable upload protocol header after the base headers.
 */
package requests;

import android.content.Context;

public class UploadRequest extends StorageRequest {
    @Override
    public void prepare(Context context, String auth, String appCheck) {
        super.prepare(context, auth, appCheck);
        headers.put("X-Goog-Upload-Protocol", "resumable");
    }
}
