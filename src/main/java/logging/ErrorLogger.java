package logging;

import com.priretec.onepass.common.logger.OnePassLogger;

/**
 * Error log line of the FIDO SDK: builder.append(e.getMessage()) logged with OnePassLogger.e.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void appendErrorAndLog(Exception e, StringBuilder builder, String tag, String method) {
        builder.append(e.getMessage());
        OnePassLogger.e(tag, method, builder.toString());
    }
}
