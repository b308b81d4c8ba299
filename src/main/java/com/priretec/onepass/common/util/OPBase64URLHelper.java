/*
 * Wraps Android Base64 for URL-safe text. Flag 11 combines URL_SAFE, NO_WRAP and NO_PADDING, so
 * the output has no line breaks or trailing padding, and decoding passes flag 8, URL_SAFE alone.
 */
package com.priretec.onepass.common.util;

import android.util.Base64;

public class OPBase64URLHelper {

    public static byte[] encode(byte[] buff) {
        return Base64.encode(buff, 11);
    }

    public static byte[] decode(byte[] buff) {
        return Base64.decode(buff, 8);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, 8);
    }

    public static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, 11);
    }
}
