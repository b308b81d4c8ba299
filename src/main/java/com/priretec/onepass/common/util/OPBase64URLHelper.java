package com.priretec.onepass.common.util;

public class OPBase64URLHelper {

    public static byte[] encode(byte[] buff) {
        return OPBase64.encode(buff, 11);
    }

    public static byte[] decode(byte[] buff) {
        return OPBase64.decode(buff, 8);
    }

    public static byte[] decode(String data) {
        return OPBase64.decode(data, 8);
    }

    public static String encodeToString(byte[] data) {
        return OPBase64.encodeToString(data, 11);
    }
}
