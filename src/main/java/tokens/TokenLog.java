/*
 * Writes error messages to the Android log under one fixed tag.
 */
package tokens;

import android.util.Log;

public class TokenLog {
    public final String tag;

    public TokenLog(String tag) {
        this.tag = tag;
    }

    public void e(String message) {
        Log.e(tag, message);
    }
}
