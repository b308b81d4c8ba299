package com.priretec.onepass.oms.asm.core;

/**
 * Holder of this package's hidden strings. The texts stay hidden: each method returns what it is
 * given.
 */
public final class InfoLabels {
    private InfoLabels() {
    }

    public static String decode(String value) {
        return value;
    }
}
