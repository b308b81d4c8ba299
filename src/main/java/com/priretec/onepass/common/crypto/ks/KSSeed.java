/*
 * Runs SEED in CBC mode over data the caller has already padded. Encryption and decryption share
 * one routine, which builds a fresh cipher on every call, so no chaining state carries over from
 * one call to the next.
 */
package com.priretec.onepass.common.crypto.ks;

import org.spongycastle.crypto.BlockCipher;
import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;

/**
 * SEED-CBC (KISA SEED, 128-bit key and IV) without padding: the callers pad the data to whole
 * 16-byte blocks themselves.
 */
public class KSSeed {

    public byte[] CBCEncrypt(byte[] data, byte[] key, byte[] iv) throws KSException {
        return process(true, data, key, iv);
    }

    public byte[] CBCDecrypt(byte[] data, byte[] key, byte[] iv) throws KSException {
        return process(false, data, key, iv);
    }

    private static byte[] process(boolean encrypt, byte[] data, byte[] key, byte[] iv) throws KSException {
        BlockCipher cipher = new CBCBlockCipher(new SEEDEngine());
        int block = cipher.getBlockSize();
        // Null or partial-block input is rejected before init, because there is no padding step
        // and processBlock handles only whole 16-byte blocks.
        if (data == null || data.length % block != 0) {
            throw new KSException("SEED data is not a whole number of blocks");
        }
        try {
            cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
            byte[] out = new byte[data.length];
            // The cipher chains the blocks itself. For example, 32 bytes take two calls, at
            // offsets 0 and 16, each writing to the same offset in out.
            for (int i = 0; i < data.length; i += block) {
                cipher.processBlock(data, i, out, i);
            }
            return out;
        } catch (RuntimeException e) {
            throw new KSException(String.valueOf(e.getMessage()));
        }
    }
}
