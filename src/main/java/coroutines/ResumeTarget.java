package coroutines;

// Where a suspended task continues (e.g. a Dispatcher's threads).
public interface ResumeTarget {
    /**
     * The implementation picks the thread; Dispatcher always goes through its executor.
     */
    void dispatch(Object context, Runnable block);
}
