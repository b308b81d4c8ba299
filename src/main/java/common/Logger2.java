package common;

import android.util.Log;

/**
 * Log lines and hidden strings of the scan result screens. The texts stay hidden: decodeString
 * returns what it is given.
 */
public final class Logger2 {
    private Logger2() {
    }

    public static String decodeString(String value) {
        return value;
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
