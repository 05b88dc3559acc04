/*
 * Wraps a failure thrown by a Dispatcher, naming the dispatcher and bounded context in its
 * message.
 */
package coroutines;

import dispatch.BoundedDispatcher;

public class DispatchFailure extends RuntimeException {
    public DispatchFailure(Throwable cause, Dispatcher dispatcher, BoundedDispatcher context) {
        super("Dispatcher " + dispatcher + " failed, context " + context, cause);
    }
}
