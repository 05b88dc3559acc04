/*
 * Holds the FontCallback of a font request; the field can be reassigned.
 */
package fonts;

import listeners.FontCallback;

public class FontRequestState {
    public FontCallback callback;

    public FontRequestState(FontCallback callback) {
        this.callback = callback;
    }
}
