package com.priretec.onepass.oms.asm.strings;

/**
 * Holder of this package's hidden strings. The texts stay hidden: each method returns what it is
 * given.
 */
public final class AsmStrings {
    private AsmStrings() {
    }

    public static String decode(String value) {
        return value;
    }
}
