package com.priretec.onepass.token;

/**
 * Holder of this package's hidden strings. The texts stay hidden: each method returns what it is
 * given.
 */
public final class TokenStrings {
    private TokenStrings() {
    }

    public static String decode(String value) {
        return value;
    }
}
