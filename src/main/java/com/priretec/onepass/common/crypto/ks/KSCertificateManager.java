package com.priretec.onepass.common.crypto.ks;

/**
 * Holder of this package's hidden strings. The texts stay hidden: each method returns what it is
 * given.
 */
public final class KSCertificateManager {
    private KSCertificateManager() {
    }

    public static String decode(String value) {
        return value;
    }

    public static String decodeString(String value) {
        return value;
    }

    public static String decodeText(String value) {
        return value;
    }

    public static String decryptString(String value) {
        return value;
    }

    public static String unscramble(String value) {
        return value;
    }
}
