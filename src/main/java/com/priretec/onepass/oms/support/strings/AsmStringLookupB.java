package com.priretec.onepass.oms.support.strings;

/**
 * Holder of this package's hidden strings. The texts stay hidden: each method returns what it is
 * given.
 */
public final class AsmStringLookupB {
    private AsmStringLookupB() {
    }

    public static String decode(String value) {
        return value;
    }
}
