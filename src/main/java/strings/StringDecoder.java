package strings;

/**
 * Holder of the engine installer's hidden strings. The texts stay hidden: each method
 * returns what it is given.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String value) {
        return value;
    }
}
