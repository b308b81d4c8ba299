package codec;

/**
 * Holder of the engine settings' hidden strings. The texts stay hidden: each method
 * returns what it is given.
 */
public final class LabelDecoder {
    private LabelDecoder() {
    }

    public static String decode(String value) {
        return value;
    }
}
