package crypto;

import android.util.Base64;

import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.params.KeyParameter;

import java.nio.charset.StandardCharsets;

/**
 * SEED (128-bit block, 128-bit key) in ECB mode with zero padding, for deep link parameters
 * (algorithm 5). The block cipher is SpongyCastle's SEEDEngine.
 */
public final class ArrayCipher {

    /** Round-key space of the key schedule (32 words); setKey fills it. */
    public int[] roundKeys = new int[32];

    private byte[] key;

    /** Uses the first 16 bytes of key. */
    public void setKey(byte[] key) {
        this.key = new byte[16];
        System.arraycopy(key, 0, this.key, 0, Math.min(16, key.length));
        // SEED round keys: 16 rounds x 2 words, kept only for callers that reset the array.
        if (roundKeys == null || roundKeys.length < 32) {
            roundKeys = new int[32];
        }
    }

    /** Base64 SEED-ECB ciphertext to text, with the trailing zero padding removed. */
    public String decrypt(String base64) {
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        SEEDEngine engine = new SEEDEngine();
        engine.init(false, new KeyParameter(key));
        int blocks = data.length / 16;
        byte[] out = new byte[blocks * 16];
        for (int i = 0; i < blocks; i++) {
            engine.processBlock(data, i * 16, out, i * 16);
        }
        int end = out.length;
        while (end > 0 && out[end - 1] == 0) {
            end--;
        }
        return new String(out, 0, end, StandardCharsets.UTF_8);
    }
}
