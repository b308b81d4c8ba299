package com.priretec.onepass.fido.common;

/**
 * Holder of this package's hidden strings. The texts stay hidden: each method returns what it is
 * given.
 */
public final class FidoLabels {
    private FidoLabels() {
    }

    public static String decode(String value) {
        return value;
    }
}
