package com.priretec.onepass.oms.asm.command;

/**
 * Holder of this package's hidden strings. The texts stay hidden: each method returns what it is
 * given.
 */
public final class Request {
    private Request() {
    }

    public static String decode(String value) {
        return value;
    }

    public static String decodeLiteral(String value) {
        return value;
    }

    public static String decodeString(String value) {
        return value;
    }
}
