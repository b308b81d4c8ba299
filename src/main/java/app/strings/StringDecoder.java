package app.strings;

/**
 * Holder of the scan screens' hidden strings. The texts stay hidden: each method
 * returns what it is given.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String xorDecodeA(String value) {
        return value;
    }
}
