package app.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Derives a device identity digest from two identifiers.
 */
public final class DigestHelper {

    private DigestHelper() {
    }

    /** out[0..length) = HMAC-SHA1 keyed with key over data (at most 20 bytes). */
    public static void derive(byte[] out, byte[] key, byte[] data, int length) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] digest = mac.doFinal(data);
            System.arraycopy(digest, 0, out, 0, Math.min(length, digest.length));
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
    }
}
