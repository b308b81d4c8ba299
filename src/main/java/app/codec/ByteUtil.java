package app.codec;

/**
 * Holder of the keypad's hidden strings (used by SdkCompat and DeviceInfo2).
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    // Hidden-string holder: returns what it is given.
    public static String decode(String value) {
        return value;
    }
}
