package com.priretec.onepass.common.context.struct;

/**
 * Holder of this package's hidden strings. The texts stay hidden: each method returns what it is
 * given.
 */
public final class AcceptedAaidInfo {
    private AcceptedAaidInfo() {
    }

    public static String decode(String value) {
        return value;
    }

    public static String decodeString(String value) {
        return value;
    }

    public static String decrypt(String value) {
        return value;
    }

    public static String unscramble(String value) {
        return value;
    }
}
