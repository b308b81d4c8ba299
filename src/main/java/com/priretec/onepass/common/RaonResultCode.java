package com.priretec.onepass.common;

import android.content.Context;

/**
 * Turns an SDK result code into what the caller's callback gets. The SDK ships no message table
 * (its resource names are hidden), so a code without a message is reported by its number.
 */
public final class RaonResultCode {

    private RaonResultCode() {
    }

    /** The message reported for a code: its number. */
    public static String getErrorMessage(int resultCode, Context context) {
        return String.valueOf(resultCode);
    }

    /** The caller's message: the flow's own message, or the code's message when there is none. */
    public static String getFormatedMessage(int resultCode, String message, Context context) {
        if (message != null && !message.isEmpty()) {
            return message;
        }
        return getErrorMessage(resultCode, context);
    }

    /** The code the caller gets: the SDK code as it is. */
    public static int getFormattedCode(int resultCode) {
        return resultCode;
    }
}
