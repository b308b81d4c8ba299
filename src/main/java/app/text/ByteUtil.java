package app.text;

/** A hidden string holder: returns what it is given. */
public final class ByteUtil {
    private ByteUtil() {
    }

    public static String textOf(String value) {
        return value;
    }
}
