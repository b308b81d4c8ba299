package com.priretec.onepass.oms.text;

/**
 * Holder of this package's hidden strings. The texts stay hidden: each method returns what it is
 * given.
 */
public final class AsmStringLookupA {
    private AsmStringLookupA() {
    }

    public static String decode(String value) {
        return value;
    }
}
