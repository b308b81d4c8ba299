package codec;

/**
 * Holder of the scan listener's hidden strings. The texts stay hidden: each method
 * returns what it is given.
 */
public final class TextKeys {
    private TextKeys() {
    }

    public static String key(String value) {
        return value;
    }
}
