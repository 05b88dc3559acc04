/*
 * Passes an error to the calling thread's uncaught-exception handler.
 */
package coroutines;

public final class ExceptionHandlers {
    public static void handleException(Throwable error, Object context) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, error);
    }
}
