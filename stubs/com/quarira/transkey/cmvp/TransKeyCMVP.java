// Stands in for the keypad's certified crypto module (com.quarira.transkey.cmvp.TransKeyCMVP, a
// vendor class over a native library, not available in this build). It does the same work in Java:
// the block cipher the keypad's own code runs (SEED, 128-bit key; see crypto.CipherCore) through
// spongycastle, and random bytes from SecureRandom. KeyCipher calls it for every key block when
// SdkCompat.versionFlag is 1, with type TransKeyHolder.cipherType and mode TransKeyHolder.cipherMode.
package com.quarira.transkey.cmvp;

import org.spongycastle.crypto.BlockCipher;
import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;

import java.security.SecureRandom;

public class TransKeyCMVP {
    /** Mode 2 chains the blocks (CBC, zero IV); any other mode ciphers each block alone (ECB). */
    public static final int MODE_CBC = 2;
    public static final int BLOCK_SIZE = 16;

    private final SecureRandom random = new SecureRandom();

    public TransKeyCMVP() {
    }

    public byte[] encryptData(byte[] data, int length, int type, byte[] key, int mode) {
        return process(true, data, length, key, mode);
    }

    public byte[] decryptData(byte[] data, int length, int type, byte[] key, int mode) {
        return process(false, data, length, key, mode);
    }

    /** A fresh 16-byte key. */
    public byte[] GenerateSeedKey() {
        return getRandom(BLOCK_SIZE);
    }

    public byte[] getRandom(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    private static byte[] process(boolean encrypt, byte[] data, int length, byte[] key, int mode) {
        if (data == null || key == null || length <= 0 || length % BLOCK_SIZE != 0 || data.length < length) {
            throw new IllegalArgumentException("data must be whole 16-byte blocks and key non-null");
        }
        BlockCipher cipher;
        if (mode == MODE_CBC) {
            cipher = new CBCBlockCipher(new SEEDEngine());
            cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key, 0, BLOCK_SIZE), new byte[BLOCK_SIZE]));
        } else {
            cipher = new SEEDEngine();
            cipher.init(encrypt, new KeyParameter(key, 0, BLOCK_SIZE));
        }
        byte[] out = new byte[length];
        for (int offset = 0; offset < length; offset += BLOCK_SIZE) {
            cipher.processBlock(data, offset, out, offset);
        }
        return out;
    }
}
