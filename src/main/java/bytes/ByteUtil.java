package bytes;

/** A hidden string holder: returns what it is given. */
public final class ByteUtil {
    private ByteUtil() {
    }

    public static String prepare(String value) {
        return value;
    }
}
