package app.util4;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A digest helper of the given kind (2: SHA-1), and a hidden string holder. */
public final class CompositeHelper {
    public final int kind;

    public CompositeHelper(int kind) {
        this.kind = kind;
    }

    public byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A hidden string holder: returns what it is given. */
    public static String xorDecode(String value) {
        return value;
    }
}
