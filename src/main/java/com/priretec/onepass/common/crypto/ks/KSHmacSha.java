/*
 * Computes HMAC-SHA1 incrementally. The constructor feeds the key XOR 0x36 into the inner hash,
 * update adds message data, and doFinal hashes the key XOR 0x5c followed by the inner digest.
 * doFinal wipes the key, so each instance yields one MAC.
 */
package com.priretec.onepass.common.crypto.ks;

import java.util.Arrays;

public class KSHmacSha {
    public static final int HMACSHA_MAXCBLOCK = 64;
    public byte[] mKey = new byte[64];
    public int mKeyLen;
    KSSha1 innerHash;

    public KSHmacSha(byte[] key) {
        // Keys longer than 64 bytes are cut to their first 64, and shorter keys are zero-filled to
        // the block size.
        this.mKeyLen = key.length > 64 ? 64 : key.length;
        System.arraycopy(key, 0, this.mKey, 0, this.mKeyLen);
        byte[] ipad = new byte[64];
        for (int i = 0; i < 64; i++) {
            ipad[i] = (byte) (this.mKey[i] ^ 54);
        }
        this.innerHash = new KSSha1();
        this.innerHash.update(ipad, 0, 64);
    }

    public void update(byte[] data) {
        this.innerHash.update(data, 0, data.length);
    }

    public byte[] doFinal() {
        byte[] digest = new byte[20];
        this.innerHash.doFinal(digest, 0);
        byte[] hash0 = digest;
        byte[] opad = new byte[64];
        for (int i = 0; i < 64; i++) {
            opad[i] = (byte) (this.mKey[i] ^ 92);
        }
        KSSha1 sha1 = new KSSha1();
        sha1.update(opad, 0, 64);
        sha1.update(hash0, 0, 20);
        byte[] hash1 = new byte[20];
        sha1.doFinal(hash1, 0);
        Arrays.fill(this.mKey, (byte) 0);
        return hash1;
    }
}
