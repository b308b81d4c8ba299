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

    /** Ordinal of an unboxed enum value (values start at 1; 0 stands for null and throws). */
    public static int ordinal(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
        return value - 1;
    }

    /** new StringBuilder(value) */
    public static StringBuilder of(String value) {
        return new StringBuilder(value);
    }
}
