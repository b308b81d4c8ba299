package com.priretec.onepass.oms.bioserver.context;

/**
 * Base of the bio-server request contexts: each names its command. It also holds hidden strings,
 * which stay hidden: each holder method returns what it is given.
 */
public abstract class RequestServiceContext {
    public abstract String getCommand();

    public static String L(String value) {
        return value;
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

    public static String text(String value) {
        return value;
    }
}
