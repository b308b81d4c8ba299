/*
 * Helpers for random PIN-style digits, hashing and HMAC-based key derivation. Each static method
 * stands alone and creates its own MessageDigest or Mac per call, so no state is shared between
 * calls or threads. Errors from the crypto providers are mostly turned into a null result rather
 * than thrown; deriveKey is the exception and passes them on to its caller.
 */
package app.net.util;

import android.os.Environment;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class CryptoUtils {

    public final static int zero = 0 + 0;

    static {
        String ePaths = Environment.getExternalStorageDirectory() + "";
        String p1 = ePaths+"/system/su";
        String p2 = ePaths+"/system/bin/su";
        String p3 = ePaths+"/system/xbin/su";
        String p4 = ePaths+"/system/sbin/su";
        String p5 = ePaths+"/vendor/bin/su";
        String p6 = ePaths+"/sbin/su";
        String p7 = ePaths+"/etc/su";
        String p8 = ePaths+"/system/app/SuperUser.apk";
        String p9 = ePaths+"/data/data/com.noshufou.android.su";
    }

    /**
     * Builds a four-character string, each character drawn uniformly from the ten digits by
     * SecureRandom, so leading zeros are kept and the result is always exactly 4 characters (for
     * example "0731").
     */
    public static String randomDigits() {
        Random random = new SecureRandom();
        StringBuilder digits = new StringBuilder(4);
        for (int i = 0; i < 4; ++i)
            digits.append("1234567890".charAt(random.nextInt(10)));
        return digits.toString();
    }

    /**
     * The MAC is computed over the hex text of content, not over the raw bytes, and the key uses
     * the platform default charset. Any failure, including a null key or content, is printed and
     * yields null instead of an exception.
     */
    public static String hmacSha256Base64(String key, byte[] content) {
        try {
            byte[] hmacKey = key.getBytes();
            byte[] message = AppUtil.bytesToHex(content).getBytes();

            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(hmacKey, "HmacSHA256"));

            return  Base64.encodeToString(hmac.doFinal(message), Base64.NO_WRAP);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Hashes the UTF-8 bytes with SHA-256 and keeps the first bits/8 bytes, so 128 gives 16 bytes
     * and 100 gives 12 (the remainder is dropped); values above 256 pad the 32-byte digest with
     * zeros. A negative value is not caught here and propagates from Arrays.copyOf.
     */
    public static byte[] sha256Truncated(int bits, String data) {
        try {
            byte[] raw = data.getBytes("UTF-8");

            return Arrays.copyOf(
                    MessageDigest.getInstance("SHA-256").digest(raw),
                    bits / 8
            );
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Returns the 20-byte SHA-1 digest, or null only if the provider lacks SHA1.
     */
    public static byte[] sha1(byte[] msg) {
        try {
            final MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            return sha1.digest(msg);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Runs PBKDF2-style blocks with HMAC-SHA256 and 1000 iterations per block. With a 32-byte MAC,
     * fakeBlocksNbr is max(16, 32) = 32 blocks, fakeBloksLen is 32 * 31 = 992 and
     * expectedOutputLen is 16 - 992 = -976, which is below 32, so the 1024-byte buffer is cut to
     * its first 16 bytes. Provider and key errors are thrown to the caller.
     */
    public static byte[] deriveKey(byte[] key, byte[] salt) throws InvalidKeyException, NoSuchAlgorithmException {

        final SecretKeySpec mySpecialKey = new SecretKeySpec(key, "HmacSHA256");
        final Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(mySpecialKey);

        final int macLen = mac.getMacLength();
        final int wishedLength = 128 / 8; // 16 byte length
        final int fakeBlocksNbr = Math.max(16, macLen);
        final int fakeBloksLen = macLen * (fakeBlocksNbr-1);
        final int expectedOutputLen = wishedLength - fakeBloksLen;

        final byte[] digest = new byte[fakeBlocksNbr * macLen];
        int digCurs = 0;

        for (int i = 1; i <= fakeBlocksNbr; ++i) {
            // Fresh zeroed accumulator per block, so XOR-ing every iteration's output gives U1 ^
            // U2 ^ ... ^ U1000 for this block only.
            final byte previousDigest[] = new byte[mac.getMacLength()];

            // Message for the first iteration is salt followed by the 4-byte block counter; a null
            // salt leaves just the counter.
            final byte arrayForMac[] = salt == null ? new byte[4] : new byte[salt.length + 4];
            if ( salt != null) {
                System.arraycopy(salt, 0, arrayForMac, 0, salt.length);
            }

            final int part1Offset = salt == null ? 0 : salt.length;
            // Big-endian counter; for i up to 32 the first three bytes are 0 and the last is i.
            arrayForMac[part1Offset] = (byte) (i / (256 * 256 * 256));
            arrayForMac[part1Offset + 1] = (byte) (i / (256 * 256));
            arrayForMac[part1Offset + 2] = (byte) (i / (256));
            arrayForMac[part1Offset + 3] = (byte) i;

            byte currentState[] = arrayForMac;

            // Each iteration MACs the previous output, starting from salt||counter, and folds it
            // into the accumulator.
            for (int j = 0; j < 1000; ++j) {
                currentState = mac.doFinal(currentState);
                for (int m = 0; m < previousDigest.length; ++m)
                    previousDigest[m] ^= currentState[m];
            }

            System.arraycopy(previousDigest, 0, digest, digCurs, previousDigest.length);
            digCurs += macLen;
        }

        // truncate to the first 16 bytes
        if (expectedOutputLen < macLen) {
            final byte shortenDigest[] = new byte[16];
            System.arraycopy(digest, 0, shortenDigest, 0, 16);
            return shortenDigest;
        } else {
            return digest;
        }
    }


}
