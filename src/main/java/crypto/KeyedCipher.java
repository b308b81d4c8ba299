package crypto;

import android.util.Base64;

import cipher.CipherSpec;

import org.spongycastle.crypto.engines.ARIAEngine;
import org.spongycastle.crypto.params.KeyParameter;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;

/**
 * ARIA (128-bit block; 128, 192 or 256-bit key) in ECB mode: whole blocks of a buffer for
 * CipherEngine, and Base64 text with zero padding for deep link parameters (algorithms 6-8). The
 * block cipher is SpongyCastle's ARIAEngine.
 */
public final class KeyedCipher {

    private byte[] key;
    private ARIAEngine encEngine;
    private ARIAEngine decEngine;

    /** Uses the first keySize / 8 bytes of key (keySize 128, 192 or 256). */
    public void setKey(int keySize, byte[] key) {
        this.key = new byte[keySize / 8];
        System.arraycopy(key, 0, this.key, 0, Math.min(this.key.length, key.length));
        encEngine = null;
        decEngine = null;
    }

    /** Key size from a CipherSpec KEY_128 / KEY_192 / KEY_256 (anything else: 128). */
    public void setKey(byte[] key, CipherSpec keySize) {
        int bits = keySize == CipherSpec.KEY_256 ? 256 : keySize == CipherSpec.KEY_192 ? 192 : 128;
        setKey(bits, key);
    }

    public void setupEncRoundKeys() throws InvalidKeyException {
        encEngine = newEngine(true);
    }

    public void setupDecRoundKeys() throws InvalidKeyException {
        decEngine = newEngine(false);
    }

    private ARIAEngine newEngine(boolean forEncryption) throws InvalidKeyException {
        if (key == null) {
            throw new InvalidKeyException("No key set");
        }
        ARIAEngine engine = new ARIAEngine();
        try {
            engine.init(forEncryption, new KeyParameter(key));
        } catch (IllegalArgumentException e) {
            throw new InvalidKeyException(e.getMessage());
        }
        return engine;
    }

    /** Encrypts the whole 16-byte blocks of in into out; a shorter tail is copied unchanged. */
    public void encrypt(byte[] in, byte[] out) throws InvalidKeyException {
        if (encEngine == null) {
            setupEncRoundKeys();
        }
        process(encEngine, in, out);
    }

    /** Decrypts the whole 16-byte blocks of in into out; a shorter tail is copied unchanged. */
    public void decrypt(byte[] in, byte[] out) throws InvalidKeyException {
        if (decEngine == null) {
            setupDecRoundKeys();
        }
        process(decEngine, in, out);
    }

    /** Base64 ARIA-ECB ciphertext to text, with the trailing zero padding removed; "" on failure. */
    public String decrypt(String base64) {
        try {
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            byte[] out = new byte[data.length - data.length % 16];
            byte[] blocks = new byte[out.length];
            System.arraycopy(data, 0, blocks, 0, blocks.length);
            decrypt(blocks, out);
            int end = out.length;
            while (end > 0 && out[end - 1] == 0) {
                end--;
            }
            return new String(out, 0, end, StandardCharsets.UTF_8);
        } catch (InvalidKeyException | IllegalArgumentException e) {
            return "";
        }
    }

    private static void process(ARIAEngine engine, byte[] in, byte[] out) {
        int whole = in.length - in.length % 16;
        for (int i = 0; i < whole; i += 16) {
            engine.processBlock(in, i, out, i);
        }
        System.arraycopy(in, whole, out, whole, in.length - whole);
    }
}
