package app.logging;

import android.util.Log;

import java.util.Locale;

/** Log and text helpers the app's utility code calls under this name. */
public final class Logger2 {
    private Logger2() {
    }

    public static byte[] concatBytes(byte[] first, byte[] second) {
        byte[] joined = new byte[first.length + second.length];
        System.arraycopy(first, 0, joined, 0, first.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }

    /** Fills each %s of the template with the next argument, as Guava's lenient format does. */
    public static String format(String template, Object... args) {
        StringBuilder builder = new StringBuilder();
        int start = 0;
        int next = 0;
        while (next < args.length) {
            int at = template.indexOf("%s", start);
            if (at < 0) {
                break;
            }
            builder.append(template, start, at).append(args[next++]);
            start = at + 2;
        }
        builder.append(template.substring(start));
        if (next < args.length) {
            builder.append(" [").append(args[next++]);
            while (next < args.length) {
                builder.append(", ").append(args[next++]);
            }
            builder.append(']');
        }
        return builder.toString();
    }

    /** A hidden string holder: returns what it is given. */
    public static String tag(String value) {
        return value;
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
