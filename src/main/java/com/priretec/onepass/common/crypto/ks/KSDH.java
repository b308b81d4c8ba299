/*
 * Holds one Diffie-Hellman exchange and the symmetric keys derived from it. getPubkey returns the
 * local public value. getK stores the 128-byte shared secret and derives a 16-byte cipher key, a
 * 16-byte IV and a 20-byte MAC key. dhSeedEncrypt and dhSeedDecrypt use those values with SEED in
 * CBC mode, so getK must run first.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.context.struct.AcceptedAaidInfo;

public class KSDH {
    public byte[] m128Key = new byte[128];
    public byte[] m16Key = new byte[16];
    public byte[] mIv = new byte[16];
    public byte[] mMacKey = new byte[20];

    private void deriveKeys() {
        KSSha1 sha1 = new KSSha1();
        byte[] h1 = sha1.digest(this.m128Key);
        byte[] h2 = sha1.digest(h1);
        byte[] h3 = sha1.digest(h2);
        // h1, h2 and h3 give 60 bytes: bytes 0-15 become the cipher key, 16-31 the IV and 32-51
        // the MAC key, and the last 8 go unused.
        byte[] buf = new byte[60];
        System.arraycopy(h1, 0, buf, 0, 20);
        System.arraycopy(h2, 0, buf, 20, 20);
        System.arraycopy(h3, 0, buf, 40, 20);
        System.arraycopy(buf, 0, this.m16Key, 0, 16);
        System.arraycopy(buf, 16, this.mIv, 0, 16);
        System.arraycopy(buf, 32, this.mMacKey, 0, 20);
    }

    public byte[] getK(byte[] pubKey) {
        KSNative.nativeGetDHK(this.m128Key, pubKey);
        deriveKeys();
        // The shared-secret field itself is returned, so a caller that writes into the array
        // changes this object's secret.
        return this.m128Key;
    }

    public byte[] getPubkey() {
        byte[] d = new byte[128];
        KSNative.nativeGetDHPubKey(d);
        return d;
    }

    public byte[] dhSeedEncrypt(byte[] d) {
        // Padding is always 1 to 16 bytes, each holding the count: 20 input bytes get 12 bytes of
        // value 12 (32 in total), and 16 bytes get a full extra block of 16.
        int decLen = 16 - (d.length % 16);
        byte[] padded = new byte[(d.length + decLen)];
        System.arraycopy(d, 0, padded, 0, d.length);
        for (int j = 0; j < decLen; j++) {
            padded[d.length + j] = (byte) decLen;
        }
        try {
            return new KSSeed().CBCEncrypt(padded, this.mIv, this.m16Key);
        } catch (Exception e) {
            KSLogger.trace(e.toString());
            return null;
        }
    }

    public byte[] dhSeedDecrypt(byte[] d) {
        byte[] dec = null;
        try {
            byte[] decrypted = new KSSeed().CBCDecrypt(d, this.mIv, this.m16Key);
            // The last decrypted byte gives how many trailing bytes to strip.
            byte pad = decrypted[decrypted.length - 1];
            if (pad > 16) {
                KSLogger.trace(AcceptedAaidInfo.unscramble(""));
            }
            dec = new byte[(decrypted.length - pad)];
            System.arraycopy(decrypted, 0, dec, 0, decrypted.length - pad);
        } catch (Exception e) {
            KSLogger.trace(e.toString());
        }
        return dec;
    }
}
