/*
 * Writes messages at one fixed Android log priority under the tag "FA". The helpers append values
 * as ": value" or ": a, b".
 */
package measurement;

import android.util.Log;

public class LogChannel {
    private final int priority;

    public LogChannel(int priority) {
        this.priority = priority;
    }

    public void log(String message) {
        Log.println(priority, "FA", message);
    }

    public void logValue(Object value, String message) {
        log(message + ": " + value);
    }

    public void logValues(String message, Object a, Object b) {
        log(message + ": " + a + ", " + b);
    }
}
