package common;

/**
 * Holder of the scan screens' hidden strings. The texts stay hidden: each method
 * returns what it is given.
 */
public final class MessageText {
    private MessageText() {
    }

    public static String text(String value) {
        return value;
    }

    public static String decodeText(String value) {
        return value;
    }
}
