package com.priretec.onepass.oms.internal.core;

/**
 * Holder of this package's hidden strings. The texts stay hidden: each method returns what it is
 * given.
 */
public final class CallbackStringTable {
    private CallbackStringTable() {
    }

    public static String decode(String value) {
        return value;
    }
}
