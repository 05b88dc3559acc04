/*
 * An enum with one constant, INSTANCE, so only one value exists.
 */
package coroutinecontext;

public enum EmptyContext {
    INSTANCE
}
