package com.priretec.onepass;

/**
 * Holder of this package's hidden strings. The texts stay hidden: each method returns what it is
 * given.
 */
public final class HttpStrings {
    private HttpStrings() {
    }

    public static String decode(String value) {
        return value;
    }
}
