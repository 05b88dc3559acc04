/*
 * Answers consent questions from the host: pending when the TCF pref string is non-empty, ready
 * only when the config flag reads exactly false.
 */
package measurement;

import android.text.TextUtils;

public class ConsentChecker {
    public final MeasurementHost host;

    public ConsentChecker(MeasurementHost host) {
        this.host = host;
    }

    public boolean isPending() {
        return !TextUtils.isEmpty(host.prefs.tcfPref.get());
    }

    public boolean isReady() {
        return Boolean.FALSE.equals(host.config.readBoolean("google_analytics_tcf_data_enabled"));
    }
}
