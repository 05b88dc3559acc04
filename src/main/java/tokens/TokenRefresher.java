/*
 * Reposts a refresh runnable on its Looper's Handler with a doubling delay; failures only ever
 * grows.
 */
package tokens;

import android.os.Handler;
import android.os.Looper;

public class TokenRefresher {
    public static final TokenLog LOG = new TokenLog("TokenRefresher");
    static final long FIRST_RETRY_MS = 30_000L, MAX_DOUBLINGS = 5;
    public final Handler handler;
    public int failures;

    public TokenRefresher(Looper looper) {
        this.handler = new Handler(looper);
    }

    // The delay doubles per failure (counted from the caller's attempt), up to 32x.
    public synchronized void retry(Runnable refresh, int attempt) {
        // With attempt 0 and no failures the delay is 30000 ms; with attempt 1 after two failures
        // the shift is 3, giving 240000 ms; once the sum reaches 5 the delay stays at 960000 ms.
        long delay = FIRST_RETRY_MS << Math.min(attempt + failures++, MAX_DOUBLINGS);
        LOG.e("Scheduling refresh in " + delay + " ms");
        handler.postDelayed(refresh, delay);
    }
}
