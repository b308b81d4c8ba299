package com.priretec.onepass.oms.asm.context;

/**
 * So far only its hidden-string holder methods are in use. The texts stay hidden: each method
 * returns what it is given.
 */
public class LocalFailCountContext {

    public static String decode(String value) {
        return value;
    }

    public static String decodeString(String value) {
        return value;
    }
}
