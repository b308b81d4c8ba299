package com.priretec.onepass.fido.uaf.metadata;

/**
 * Holder of this package's hidden strings. The texts stay hidden: each method returns what it is
 * given.
 */
public final class StatusReport {
    private StatusReport() {
    }

    public static String d(String value) {
        return value;
    }

    public static String decode(String value) {
        return value;
    }

    public static String decodeString(String value) {
        return value;
    }
}
