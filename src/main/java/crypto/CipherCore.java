package crypto;

import org.spongycastle.crypto.engines.SEEDEngine;

import java.lang.reflect.Method;

/**
 * The keypad's SEED block cipher: the key schedule (roundKeys, 16 rounds of two words) and the
 * round function that KeyCipher.encrypt drives, plus single-block CBC decryption. The SEED key
 * schedule and F function are those of spongycastle's SEEDEngine.
 */
public final class CipherCore {
    private static final SEEDEngine ENGINE = new SEEDEngine();
    private static final Method WORKING_KEY;
    private static final Method ROUND_FUNCTION;

    static {
        try {
            WORKING_KEY = SEEDEngine.class.getDeclaredMethod("createWorkingKey", byte[].class);
            WORKING_KEY.setAccessible(true);
            ROUND_FUNCTION = SEEDEngine.class.getDeclaredMethod("F", int.class, int.class, long.class);
            ROUND_FUNCTION.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** 32 round-key words: rounds 0..15, two words each. */
    public int[] roundKeys;

    public CipherCore() {
    }

    /** Builds the round keys from the first 16 bytes of key. */
    public void load(byte[] key) {
        byte[] keyBlock = new byte[16];
        if (key != null) {
            System.arraycopy(key, 0, keyBlock, 0, Math.min(16, key.length));
        }
        try {
            roundKeys = (int[]) WORKING_KEY.invoke(ENGINE, (Object) keyBlock);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One Feistel round: left ^= F(right, roundKey), over the two 32-bit words of each half. */
    public static void round(int[] left0, int[] left1, int[] right0, int[] right1, int[] roundKey) {
        long right = ((long) right0[0] << 32) | (right1[0] & 0xffffffffL);
        long f;
        try {
            f = (Long) ROUND_FUNCTION.invoke(ENGINE, roundKey[0], roundKey[1], right);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        left0[0] ^= (int) (f >>> 32);
        left1[0] ^= (int) f;
    }

    public static void xor(byte[] out, byte[] a, byte[] b, int length) {
        for (int i = 0; i < length; i++) {
            out[i] = (byte) (a[i] ^ b[i]);
        }
    }

    /** Decrypts one 16-byte block and XORs it with iv (missing iv bytes count as zero). */
    public void decryptBlock(byte[] iv, byte[] input, byte[] output) {
        int[] left0 = {word(input, 0)};
        int[] left1 = {word(input, 4)};
        int[] right0 = {word(input, 8)};
        int[] right1 = {word(input, 12)};
        int[] roundKey = new int[2];
        // the encryption rounds run backwards
        for (int k = 30; k >= 0; k -= 4) {
            roundKey[0] = roundKeys[k];
            roundKey[1] = roundKeys[k + 1];
            CipherCore.round(left0, left1, right0, right1, roundKey);
            roundKey[0] = roundKeys[k - 2];
            roundKey[1] = roundKeys[k - 1];
            CipherCore.round(right0, right1, left0, left1, roundKey);
        }
        int[] words = {right0[0], right1[0], left0[0], left1[0]};
        for (int i = 0; i < 16; i++) {
            byte chain = iv != null && i < iv.length ? iv[i] : 0;
            output[i] = (byte) ((words[i / 4] >>> ((3 - i % 4) * 8)) ^ chain);
        }
    }

    private static int word(byte[] b, int offset) {
        return (b[offset] & 0xff) << 24 | (b[offset + 1] & 0xff) << 16 | (b[offset + 2] & 0xff) << 8 | b[offset + 3] & 0xff;
    }
}
