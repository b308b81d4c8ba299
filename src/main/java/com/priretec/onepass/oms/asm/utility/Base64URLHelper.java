/*
 * Wraps android.util.Base64 with the URL-safe alphabet. Flag 8 is URL_SAFE, and encoding uses 11,
 * which adds NO_WRAP and NO_PADDING so the output has no line breaks or '=' padding.
 */
package com.priretec.onepass.oms.asm.utility;

import android.util.Base64;

public class Base64URLHelper {

    public static byte[] decode(byte[] b) {
        return Base64.decode(b, 8);
    }

    public static byte[] decode(String str) {
        return Base64.decode(str, 8);
    }

    public static byte[] encode(byte[] b) {
        return Base64.encode(b, 11);
    }

    public static String encodeToString(byte[] b) {
        return Base64.encodeToString(b, 11);
    }
}
