package com.priretec.onepass.oms.base.strings;

/**
 * Holder of this package's hidden strings. The texts stay hidden: each method returns what it is
 * given.
 */
public final class RequestLabels {
    private RequestLabels() {
    }

    public static String decode(String value) {
        return value;
    }
}
