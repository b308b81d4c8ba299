package com.priretec.onepass.fido.util;

import com.priretec.onepass.fido.uaf.util.Base64URLHelper;

/**
 * Byte conversions of the ASM handlers: UAF key IDs (Base64URL text) to bytes, and ids to hex.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /** The bytes of a Base64URL-encoded key ID. */
    public static byte[] toBytes(String base64Url) {
        return Base64URLHelper.decodeUrlString(base64Url);
    }

    /** Lower-case hex of the bytes. */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
