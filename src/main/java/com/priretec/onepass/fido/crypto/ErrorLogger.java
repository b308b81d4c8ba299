package com.priretec.onepass.fido.crypto;

import com.priretec.onepass.common.logger.OnePassLogger;

import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.security.Security;

/**
 * Log lines of the FIDO SDK (messages built on a StringBuilder, error lines with the exception's
 * message), and the keystore blocks' provider restore.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    /** builder.insert(position, first).append(second).toString() */
    public static String buildMessage(int position, Object first, Object second, StringBuilder builder) {
        return builder.insert(position, String.valueOf(first)).append(second).toString();
    }

    public static String concatInt(int position, int value, String suffix, StringBuilder builder) {
        return buildMessage(position, value, suffix, builder);
    }

    public static String concatString(int position, String prefix, String value, StringBuilder builder) {
        return buildMessage(position, prefix, value, builder);
    }

    /** builder.append(e.getMessage()), logged with OnePassLogger.e(tag, method, ...). */
    public static void logException(Exception e, StringBuilder builder, String tag, String method) {
        builder.append(e.getMessage());
        OnePassLogger.e(tag, method, builder.toString());
    }

    public static void logError(Exception e, StringBuilder builder, String tag, String method) {
        logException(e, builder, tag, method);
    }

    public static void logOPException(Exception e, StringBuilder builder, String tag, String method) {
        logException(e, builder, tag, method);
    }

    public static void appendAndLogError(Exception e, StringBuilder builder, String tag, String method) {
        logException(e, builder, tag, method);
    }

    public static void appendErrorAndLog(Exception e, StringBuilder builder, String tag, String method) {
        logException(e, builder, tag, method);
    }

    /**
     * Puts the Bouncy Castle provider back after a keystore block that took it out of the
     * provider list.
     */
    public static void restoreProvider() {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /** Same as restoreProvider, at the end of the RSA keystore blocks. */
    public static void flush() {
        restoreProvider();
    }
}
