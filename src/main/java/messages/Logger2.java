package messages;

import android.util.Log;

/**
 * Log lines and hidden strings of the scan screen. The texts stay hidden: decode returns what it
 * is given.
 */
public final class Logger2 {
    private Logger2() {
    }

    public static String decode(String value) {
        return value;
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
