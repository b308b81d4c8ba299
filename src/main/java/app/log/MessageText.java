package app.log;

/**
 * Holder of the scan handler's hidden strings. The texts stay hidden: each method
 * returns what it is given.
 */
public final class MessageText {
    private MessageText() {
    }

    public static String decodeString(String value) {
        return value;
    }
}
