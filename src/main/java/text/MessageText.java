package text;

/**
 * Holder of the scan screen's hidden strings. The texts stay hidden: each method
 * returns what it is given.
 */
public final class MessageText {
    private MessageText() {
    }

    public static String decode(String value) {
        return value;
    }
}
