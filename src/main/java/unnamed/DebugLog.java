/*
 * Writes to logcat at the given level only while AppState's debug flag is set, so nothing is
 * logged before AppState.init or when init was given false. The four helpers each fix the level.
 */
package unnamed;

import android.util.Log;

public class DebugLog {
    public static boolean isEnabled() {
        return AppState.isDebug();
    }

    public static void log(String tag, String msg, int level) {
        if (isEnabled()) {
            Log.println(level, tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        log(tag, msg, Log.DEBUG);
    }

    public static void info(String tag, String msg) {
        log(tag, msg, Log.INFO);
    }

    public static void warn(String tag, String msg) {
        log(tag, msg, Log.WARN);
    }

    public static void error(String tag, String msg) {
        log(tag, msg, Log.ERROR);
    }
}
