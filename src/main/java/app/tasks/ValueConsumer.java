/*
 * Callback that takes a single value of any type through accept.
 */
package app.tasks;

public interface ValueConsumer {
    void accept(Object value);
}
