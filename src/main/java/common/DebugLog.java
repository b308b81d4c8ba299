package common;

import android.util.Log;

/**
 * Log lines and hidden strings of the scan log dialog. The texts stay hidden: text returns what it
 * is given.
 */
public final class DebugLog {
    private DebugLog() {
    }

    public static String text(String value) {
        return value;
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
