package logging;

import android.util.Log;

/**
 * Log lines and hidden strings of the background scan screen. The texts stay hidden: each decode
 * method returns what it is given.
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static String decode(String value) {
        return value;
    }

    public static String decodeName(String value) {
        return value;
    }

    public static String decodeValue(String value) {
        return value;
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
