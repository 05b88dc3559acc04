package coroutines;

import java.util.concurrent.Executor;

public class Dispatcher implements ResumeTarget {
    public final Executor executor;

    public Dispatcher(Executor executor) {
        this.executor = executor;
    }

    // An executor cannot run a block in place: every block goes through it.
    public boolean isDispatchNeeded(Object context) {
        return true;
    }

    @Override
    public void dispatch(Object context, Runnable block) {
        // A rejecting executor throws here, and safeDispatch wraps that in DispatchFailure.
        executor.execute(block);
    }
}
