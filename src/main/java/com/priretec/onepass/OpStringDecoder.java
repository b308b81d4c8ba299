package com.priretec.onepass;

/**
 * Holder of this package's hidden strings. The texts stay hidden: each method returns what it is
 * given.
 */
public final class OpStringDecoder {
    private OpStringDecoder() {
    }

    public static String decode(String value) {
        return value;
    }
}
