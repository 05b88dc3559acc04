/*
 * The two constructors leave different fields null, so each object supports only one role. The key
 * form leaves head null, so get and set work but toString does not. The class-name form leaves
 * prefs null, so only toString works. In that form, printing walks the ValueNode chain after the
 * head and joins each value with ", ".
 */
package measurement;

import support.ValueNode;

// A string key in MeasurementPrefs; or, built with a class name, the "Name{a, b}" builder of toString.
public class StringPreference {
    private final MeasurementPrefs prefs;
    private final String key;
    private final ValueNode head;
    public Object tail;

    public StringPreference(MeasurementPrefs prefs, String key) {
        this.prefs = prefs;
        this.key = key;
        this.head = null;
    }

    public StringPreference(String className) {
        this.prefs = null;
        this.key = className;
        // The head is an empty sentinel that is never printed, and tail starts there so the first
        // value can be linked after it.
        this.head = new ValueNode(0, false);
        this.tail = head;
    }

    public String get() {
        return prefs.getPrefs().getString(key, null);
    }

    public void set(String value) {
        // apply() updates the in-memory value at once and writes it to disk in the background.
        prefs.getPrefs().edit().putString(key, value).apply();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(key).append('{');
        for (ValueNode node = (ValueNode) head.next; node != null; node = (ValueNode) node.next) {
            // Only the first node gets no leading separator, so values 1 and 2 print as Name{1,
            // 2}.
            out.append(node == head.next ? "" : ", ").append(node.value);
        }
        return out.append('}').toString();
    }
}
