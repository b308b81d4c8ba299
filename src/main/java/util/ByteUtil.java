package util;

/** A hidden string holder: returns what it is given. */
public final class ByteUtil {
    private ByteUtil() {
    }

    public static String decode(String value) {
        return value;
    }
}
