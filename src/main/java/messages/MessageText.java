package messages;

/**
 * Holder of the scan listener's hidden strings. The texts stay hidden: each method
 * returns what it is given.
 */
public final class MessageText {
    private MessageText() {
    }

    public static String text(String value) {
        return value;
    }
}
