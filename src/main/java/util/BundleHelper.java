/*
 * Builds log text on a caller's StringBuilder and writes it through OnePassLogger at info or error
 * level, wraps one boolean in a new Bundle, and hands out a single Gson created when the class
 * loads. The log and exception helpers change the builder passed in, so a caller who reuses a
 * builder sees earlier text repeated in later lines. Several methods only forward to another
 * method with the same arguments.
 */
package util;

import android.os.Bundle;

import com.google.gson.Gson;
import com.priretec.onepass.common.logger.OnePassLogger;

/**
 * Small helpers of the FIDO SDK: log lines built on a StringBuilder, one-flag result bundles and
 * the shared Gson.
 */
public final class BundleHelper {
    /**
     * Created once; getGson returns this same instance to every caller.
     */
    private static final Gson GSON = new Gson();

    private BundleHelper() {
    }

    /** builder.append(value), logged with OnePassLogger.i(tag, method, ...). */
    public static void appendAndLog(StringBuilder builder, Object value, String tag, String method) {
        // The whole builder is logged, not just value, so anything appended before this call
        // appears in the line too.
        builder.append(value);
        OnePassLogger.i(tag, method, builder.toString());
    }

    public static void appendIntAndLog(StringBuilder builder, int value, String tag, String method) {
        appendAndLog(builder, value, tag, method);
    }

    public static void appendStringAndLog(StringBuilder builder, String value, String tag, String method) {
        appendAndLog(builder, value, tag, method);
    }

    /** builder.insert(position, prefix).append(value).toString() */
    public static String buildMessage(String prefix, StringBuilder builder, int position, Object value) {
        // insert also changes the caller's builder; position must lie between 0 and
        // builder.length(), so position 3 on a two-character builder throws
        // StringIndexOutOfBoundsException.
        return builder.insert(position, prefix).append(value).toString();
    }

    /** builder.insert(position, prefix).append(value).toString() */
    public static String buildString(String prefix, StringBuilder builder, int position, Object value) {
        return buildMessage(prefix, builder, position, value);
    }

    /** new StringBuilder().insert(position, value) */
    public static StringBuilder newStringBuilder(int position, String value) {
        // On the new empty builder only position 0 is valid; any other position throws.
        return new StringBuilder().insert(position, value);
    }

    /** builder.append(e.getMessage()), logged with OnePassLogger.e(tag, method, ...). */
    public static void logException(Exception e, StringBuilder builder, String tag, String method) {
        // A null message appends the text "null".
        builder.append(e.getMessage());
        OnePassLogger.e(tag, method, builder.toString());
    }

    public static void logError(Exception e, StringBuilder builder, String tag, String method) {
        logException(e, builder, tag, method);
    }

    /** A Bundle holding one boolean. */
    public static Bundle ofBoolean(String key, boolean value) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(key, value);
        return bundle;
    }

    public static Bundle booleanBundle(String key, boolean value) {
        return ofBoolean(key, value);
    }

    public static Gson getGson() {
        return GSON;
    }
}
