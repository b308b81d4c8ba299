package com.priretec.onepass.oms.core.text;

/**
 * Holder of this package's hidden strings. The texts stay hidden: each method returns what it is
 * given.
 */
public final class GetInfoLabels {
    private GetInfoLabels() {
    }

    public static String decode(String value) {
        return value;
    }
}
