package strings;

/**
 * Holder of the engine installer's hidden strings. The texts stay hidden: each method
 * returns what it is given.
 */
public final class TextDecoder {
    private TextDecoder() {
    }

    public static String decode(String value) {
        return value;
    }

    public static String decodeValue(String value) {
        return value;
    }

    public static String decodeLabel(String value) {
        return value;
    }

    public static String decodeMessage(String value) {
        return value;
    }

    public static String decodeTag(String value) {
        return value;
    }
}
