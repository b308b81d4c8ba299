/*
 * Static helpers: a character-unmasking routine, plus URL-safe Base64 encode and decode wrappers
 * over android.util.Base64.
 */
package com.priretec.onepass.pin.util;

import android.util.Base64;

public class PinCodec {
    /**
     * Walks from the last character backwards, XORing characters alternately with 0x68 and 0x49,
     * starting with 0x68 at the end. For a length-3 input, indexes 2 and 0 use 0x68 and index 1
     * uses 0x49; the output has the input's length.
     */
    public static String decodeString(String target) {
        int n = target.length();
        char[] outChars = new char[n];
        int i = n-1;
        while (i >= 0) {
            char c = target.charAt(i--);
            outChars[i+1] = (char)(c ^ 0x68);
            if (i < 0) { break; }
            c = target.charAt(i--);
            outChars[i+1] = (char)(c ^ 0x49);
        }
        return new String(outChars);
    }
    
    public static byte[] decodeBase64(String sTarget) {
        return Base64.decode(sTarget, Base64.URL_SAFE);
    }

    public static byte[] encodeBase64(byte[] bTarget) {
        // Encoding drops padding and line breaks, while decoding sets only URL_SAFE, which still
        // accepts input without padding.
        return Base64.encode(bTarget, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
    
    public static String encodeBase64String(byte[] bTarget) {
        return Base64.encodeToString(bTarget, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static byte[] decodeBase64Bytes(byte[] bTarget) {
        return Base64.decode(bTarget, Base64.URL_SAFE);
    }
}
