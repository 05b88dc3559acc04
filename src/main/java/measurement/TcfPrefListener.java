/*
 * Watches SharedPreferences and, for any key starting with IABTCF_, schedules the frontend's TCF
 * refresh task to run 500 ms later.
 */
package measurement;

import android.content.SharedPreferences;

public class TcfPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final long REFRESH_DELAY_MS = 500L;
    public final Frontend frontend;

    public TcfPrefListener(Frontend frontend) {
        this.frontend = frontend;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // A null key, which clear() can report, is ignored.
        if (key != null && key.startsWith("IABTCF_")) {
            frontend.tcfTask.schedule(REFRESH_DELAY_MS);
        }
    }
}
