package util;

/**
 * StringBuilder starters of the FIDO SDK.
 */
public final class StringBuilders {

    private StringBuilders() {
    }

    /** new StringBuilder().insert(position, value) */
    public static StringBuilder insertAt(int position, String value) {
        return new StringBuilder().insert(position, value);
    }

    /** new StringBuilder(value) */
    public static StringBuilder of(String value) {
        return new StringBuilder(value);
    }
}
