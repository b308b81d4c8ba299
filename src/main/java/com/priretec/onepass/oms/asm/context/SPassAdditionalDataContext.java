package com.priretec.onepass.oms.asm.context;

/**
 * Holder of this package's hidden strings. The texts stay hidden: each method returns what it is
 * given.
 */
public final class SPassAdditionalDataContext {
    private SPassAdditionalDataContext() {
    }

    public static String decode(String value) {
        return value;
    }

    public static String decodeString(String value) {
        return value;
    }
}
