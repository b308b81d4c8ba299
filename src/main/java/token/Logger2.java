package token;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The keypad result's optional extra-key field: the session key and the input token, encrypted for
 * the holder of an extra key the keypad was started with.
 */
public final class Logger2 {

    private Logger2() {
    }

    /**
     * AES-128/CBC (zero IV) of the session key's hex followed by token, keyed with the first 16
     * bytes of SHA-256(extraKey); returned as lower-case hex, or "" when it cannot be made.
     */
    public static String encode(byte[] sessionKey, String extraKey, String token) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(extraKey.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest, 0, 16, "AES"), new IvParameterSpec(new byte[16]));
            String plain = hex(sessionKey) + token;
            return hex(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException | RuntimeException e) {
            return "";
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }
}
