package util;

/**
 * StringBuilder starter of the FIDO SDK's certificate paths.
 */
public final class BytesEncoder {

    private BytesEncoder() {
    }

    /** new StringBuilder().insert(position, value) */
    public static StringBuilder insert(int position, String value) {
        return new StringBuilder().insert(position, value);
    }
}
