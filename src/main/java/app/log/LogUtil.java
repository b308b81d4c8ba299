package app.log;

import android.util.Log;

/**
 * Log lines and hidden strings of the scan handler. The texts stay hidden: decodeString returns
 * what it is given.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static String decodeString(String value) {
        return value;
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
