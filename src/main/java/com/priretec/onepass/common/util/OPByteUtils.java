package com.priretec.onepass.common.util;

import java.util.Arrays;

public class OPByteUtils {

    public static String decodeString(String encStr) {

        char[] dec = new char[encStr.length()];

        for (int i = (encStr.length() - 1); i >= 0; i--) {

            dec[i] = (char) (encStr.charAt(i) ^ 0x16) ;
            i--;

            if(i >= 0) {
                dec[i] = (char) (encStr.charAt(i) ^ 0x1d) ;
            } else {
                break ;
            }
        }

        return new String(dec) ;
    }

    public static char[] byteArrayToCharArray(byte[] bytes) {
        char[] buf = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            buf[i] = (char) (bytes[i]);
        }
        return buf;
    }

    public static String byteArrayToHexString(byte[] array) {
        if (array == null || array.length <= 0) return null;

        String[] strHex = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString("")};

        byte bj;

        StringBuffer sbResult = new StringBuffer(array.length * 2);

        for (int i = 0; i < array.length; i++) {
            bj = (byte) ((byte) ((byte) (array[i] & 0xf0) >>> 4) & 0xf);
            sbResult.append(strHex[bj]);
            bj = (byte) (array[i] & 0xf);
            sbResult.append(strHex[bj]);
        }
        return new String(sbResult);
    }

    public static byte[] charArrayToByteArray(char[] chars) {
        byte[] buf = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            buf[i] = (byte) chars[i];
        }
        return buf;
    }

    public static boolean compareByteArray(byte[] a1, byte[] a2) {
        return Arrays.equals(a1, a2);
    }

    public static void copyByteArray(byte[] src, byte[] target) {
        System.arraycopy(src, 0, target, 0, src.length);
    }

    public static void initByteArray(byte[] src) {
        if(src != null) {
            Arrays.fill(src, (byte)0);
        }
    }

    /**
     * null 이거나 길이가 0인지 확인 후 boolean 으로 응답함
     */
    public static boolean isEmpty(byte[] object) {
        if(object == null || object.length <= 0) {
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean isEmpty(String object) {
        if(object == null || object.isEmpty()) {
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean isEmpty(String[] object) {
        if(object == null || object.length <= 0) {
            return true;
        }
        else {
            return false;
        }
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decode(String value) {
        return value;
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String a(String value) {
        return value;
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String unscramble(String value) {
        return value;
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decryptString(String value) {
        return value;
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decodeText(String value) {
        return value;
    }
}
