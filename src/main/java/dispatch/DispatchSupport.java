/*
 * Dispatches a block, wrapping any Throwable, errors included, in a DispatchFailure that names the
 * dispatcher and context.
 */
package dispatch;

import coroutines.DispatchFailure;
import coroutines.Dispatcher;

public final class DispatchSupport {
    public static void safeDispatch(Dispatcher dispatcher, BoundedDispatcher context, Runnable block) {
        try {
            dispatcher.dispatch(context, block);
        } catch (Throwable th) {
            throw new DispatchFailure(th, dispatcher, context);
        }
    }
}
