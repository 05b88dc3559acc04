package futures;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

// A future set once by its producer; listeners run on their executor when it completes.
public class PendingFuture<V> extends CompletableFuture<V> {
    public boolean set(V value) {
        // Only the first set or setException wins; later calls return false.
        return complete(value);
    }

    public boolean setException(Throwable error) {
        return completeExceptionally(error);
    }

    public void addListener(Runnable listener, Executor executor) {
        // The listener runs on executor whether the future succeeded or failed.
        whenComplete((value, error) -> executor.execute(listener));
    }
}
