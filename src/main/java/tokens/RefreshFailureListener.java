/*
 * When a token refresh fails, logs the error and asks the TokenRefresher held by the refresh
 * runnable to retry it, passing this listener's attempt count.
 */
package tokens;

import app.tasks.TaskRunnable;
import com.google.android.gms.tasks.OnFailureListener;

public class RefreshFailureListener implements OnFailureListener {
    public final TaskRunnable refresh;
    public final int attempt;

    public RefreshFailureListener(TaskRunnable refresh, int attempt) {
        this.refresh = refresh;
        this.attempt = attempt;
    }

    // The refresh runnable (taskType 26) carries its refresher as target.
    @Override
    public void onFailure(Exception e) {
        TokenRefresher.LOG.e("Failed to refresh token: " + e.getMessage());
        ((TokenRefresher) refresh.target).retry(refresh, attempt);
    }
}
