package cipher;

import org.spongycastle.crypto.engines.ARIAEngine;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.util.encoders.Hex;

import java.security.MessageDigest;

/**
 * ARIA block cipher (ECB, zero-padded blocks) of the PIN screen's stored data: the key is the
 * given bytes when they are an ARIA key size, else their SHA-256.
 */
public class DataCipher {
    private byte[] key;

    public void setKey(byte[] key) {
        this.key = key;
    }

    /** Decrypts the hex ciphertext into out (its first out.length bytes); false on failure. */
    public boolean decrypt(String hexCipher, byte[] out) {
        try {
            byte[] data = Hex.decode(hexCipher);
            ARIAEngine engine = new ARIAEngine();
            engine.init(false, new KeyParameter(ariaKey()));
            int block = engine.getBlockSize();
            if (data.length == 0 || data.length % block != 0) {
                return false;
            }
            byte[] plain = new byte[data.length];
            for (int i = 0; i < data.length; i += block) {
                engine.processBlock(data, i, plain, i);
            }
            System.arraycopy(plain, 0, out, 0, Math.min(out.length, plain.length));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private byte[] ariaKey() throws Exception {
        if (key.length == 16 || key.length == 24 || key.length == 32) {
            return key;
        }
        return MessageDigest.getInstance("SHA-256").digest(key);
    }
}
