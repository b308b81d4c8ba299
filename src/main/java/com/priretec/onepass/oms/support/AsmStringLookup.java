package com.priretec.onepass.oms.support;

/**
 * Holder of this package's hidden strings. The texts stay hidden: each method returns what it is
 * given.
 */
public final class AsmStringLookup {
    private AsmStringLookup() {
    }

    public static String decode(String value) {
        return value;
    }
}
