/*
 * Offers no-op logging entry points alongside two character helpers that work on their own.
 * forDigit turns a digit into its lowercase character, and isISOControl tests for control
 * characters.
 */
package com.priretec.onepass.common.crypto.ks;

// Logging output is disabled: the log methods do nothing.
public class KSLogger {
    private static final boolean enabled = true;
    private static final String TAG = "lumen";

    public static void error(String message) {
    }

    public static void v(String tag, String message) {
    }

    public static void d(String tag, String message) {
    }

    public static void printHex(String msg, byte[] data) {
    }

    public static void printHex(String msg, byte[] data, int length, int offset) {
    }

    public static void printHex(byte[] data) {
    }

    /**
     * Returns '\0' when the digit is outside 0..radix-1 or the radix is outside Character's range,
     * e.g. forDigit(11, 16) gives 'b'.
     */
    public static char forDigit(int digit, int radix) {
        if ((digit >= radix) || (digit < 0)) {
            return '\0';
        }
        if ((radix < Character.MIN_RADIX) || (radix > Character.MAX_RADIX)) {
            return '\0';
        }
        if (digit < 10) {
            return (char) ('0' + digit);
        }
        return (char) ('a' + (digit - 10));
    }

    /**
     * Covers the C0 range 0x00–0x1F and the DEL/C1 range 0x7F–0x9F, so '\n' is true and ' ' is
     * false.
     */
    public static boolean isISOControl(char c) {
        return (((c >= 0) && (c <= '\u001f'))
                || ((c >= '\u007f') && (c <= '\u009f')));
    }

    public static void e(String tag, String message) {
    }

    public static void trace(String s) {
    }
}
