package helper;

import android.os.Bundle;

import com.priretec.onepass.common.logger.OnePassLogger;

/**
 * Small helpers of the FIDO SDK's ASM handlers: log lines built on a StringBuilder and one-flag
 * result bundles.
 */
public final class BundleHelper {

    private BundleHelper() {
    }

    /** builder.append(value), logged with OnePassLogger.i(tag, method, ...). */
    public static void appendAndLog(StringBuilder builder, Object value, String tag, String method) {
        builder.append(value);
        OnePassLogger.i(tag, method, builder.toString());
    }

    /** builder.append(e.getMessage()), logged with OnePassLogger.e(tag, method, ...). */
    public static void logException(Exception e, StringBuilder builder, String tag, String method) {
        builder.append(e.getMessage());
        OnePassLogger.e(tag, method, builder.toString());
    }

    public static void logError(Exception e, StringBuilder builder, String tag, String method) {
        logException(e, builder, tag, method);
    }

    /** A Bundle holding one boolean. */
    public static Bundle booleanBundle(String key, boolean value) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(key, value);
        return bundle;
    }
}
