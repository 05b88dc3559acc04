/*
 * Groups log channels by severity. notice shares the WARN priority with warning, and internalError
 * shares ERROR with error.
 */
package measurement;

import android.util.Log;

public class Logger extends Component {
    public final LogChannel error = new LogChannel(Log.ERROR), warning = new LogChannel(Log.WARN),
            info = new LogChannel(Log.INFO), notice = new LogChannel(Log.WARN), verbose = new LogChannel(Log.VERBOSE),
            debug = new LogChannel(Log.DEBUG), internalError = new LogChannel(Log.ERROR);
    public Logger(MeasurementHost owner) {
        super(owner);
    }

    public static String formatAppId(String appId) {
        // Wraps an app id in single quotes for log text, and null stays null.
        return appId == null ? null : "'" + appId + "'";
    }
}
