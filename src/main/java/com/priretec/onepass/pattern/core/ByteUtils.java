/*
 * Converts char arrays and strings to byte arrays, and overwrites byte or char buffers in place.
 * charsToBytes and stringToBytes produce new arrays, while zeroBytes and wipeChars change the
 * array they are given and do nothing when it is null.
 */
package com.priretec.onepass.pattern.core;

import java.util.Arrays;

public class ByteUtils {
    private static final String emptyString = "";
    private static final String pinImeiKey = "onepass_pin_imei";
    private static final String utilityTag = "Utillity";
    private static final String deviceIdKey = "onepass_pattern_deviceid";
    private static final String simSerialKey = "onepass_sdk_simserail";

    public ByteUtils() {
    }

    public static byte[] charsToBytes(char[] chars) {
        byte[] bytes = new byte[chars.length];

        for(int index = 0; index < chars.length; ++index) {
            bytes[index] = (byte)chars[index];
        }

        return bytes;
    }

    public static byte[] stringToBytes(String text) {
        try {
            // Any exception, including the NullPointerException from a null text or a rejected
            // charset name, makes the method return null, so callers must check for null.
            return text.getBytes(PatternSvrResultCode.toCharsetName(emptyString));
        } catch (Exception e) {
            return null;
        }
    }

    public static void zeroBytes(byte[] bytes) {
        if (bytes != null) {
            Arrays.fill(bytes, (byte)0);
        }

    }

    public static void wipeChars(char[] chars) {
        if (chars != null) {
            Arrays.fill(chars, 'C');
        }

    }
}
