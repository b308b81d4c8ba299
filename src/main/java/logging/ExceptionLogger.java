package logging;

import com.priretec.onepass.common.logger.OnePassLogger;

/**
 * Exception log line of the FIDO SDK: builder.append(e.getMessage()) logged with OnePassLogger.e.
 */
public final class ExceptionLogger {

    private ExceptionLogger() {
    }

    public static void logException(Exception e, StringBuilder builder, String tag, String method) {
        builder.append(e.getMessage());
        OnePassLogger.e(tag, method, builder.toString());
    }
}
