package strings;

/**
 * Holder of the engine start-up's hidden strings. The texts stay hidden: each method
 * returns what it is given.
 */
public final class TextCodec {
    private TextCodec() {
    }

    public static String decode(String value) {
        return value;
    }
}
