package com.priretec.onepass.fido.core.data;

/**
 * Holder of this package's hidden strings. The texts stay hidden: each method returns what it is
 * given.
 */
public final class FidoStringLookup {
    private FidoStringLookup() {
    }

    public static String decode(String value) {
        return value;
    }
}
