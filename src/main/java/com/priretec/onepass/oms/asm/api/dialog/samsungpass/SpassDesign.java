package com.priretec.onepass.oms.asm.api.dialog.samsungpass;

/**
 * So far only its hidden-string holder methods are in use. The texts stay hidden: each method
 * returns what it is given.
 */
public class SpassDesign {

    public static String L(String value) {
        return value;
    }

    public static String decode(String value) {
        return value;
    }

    public static String decodeString(String value) {
        return value;
    }

    public static String text(String value) {
        return value;
    }
}
