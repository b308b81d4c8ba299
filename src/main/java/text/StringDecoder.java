package text;

/**
 * Holder of hidden strings (the scan receiver's action). The texts stay hidden: each method
 * returns what it is given.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String value) {
        return value;
    }
}
