/*
 * Seals a payload for the holder of a certificate and opens the reply. encrypt draws a fresh
 * 16-byte session key, a 16-byte IV and a 20-byte session id, or copies the given id. It puts
 * these in front of the data and wraps the result in a Base64 PKCS#7 envelope for mCertificate.
 * decrypt reuses that session key and IV with SEED-CBC, so it must follow an encrypt on the same
 * instance.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.context.struct.AcceptedAaidInfo;

public class KSE2E {
    public byte[] mCertificate = null;
    public byte[] mSid;
    private byte[] sessionIv = null;
    private byte[] sessionKey = null;

    public KSE2E(String certPath) {
        this.mCertificate = KSUtil.readFile(certPath);
    }

    public KSE2E(byte[] certificate) {
        this.mCertificate = certificate;
    }

    public String encrypt(byte[] data) throws KSException {
        return encrypt(data, null);
    }

    public String encrypt(byte[] data, byte[] sid) throws KSException {
        if (data == null) {
            throw new KSException(KSCms.xorDecode(""));
        } else if (sid != null && sid.length != 20) {
            throw new KSException(AcceptedAaidInfo.unscramble(""));
        } else {
            KSRand rand = new KSRand();
            this.sessionKey = rand.getRandByte(16);
            this.sessionIv = rand.getRandByte(16);
            if (sid == null) {
                this.mSid = rand.getRandByte(20);
            } else {
                this.mSid = new byte[sid.length];
                System.arraycopy(sid, 0, this.mSid, 0, sid.length);
            }
            // Layout: bytes 0-19 hold the session id, 20-35 the IV and 36-51 the key, and the data
            // starts at offset 52.
            byte[] tmp = new byte[(data.length + 52)];
            System.arraycopy(this.mSid, 0, tmp, 0, 20);
            System.arraycopy(this.sessionIv, 0, tmp, 20, 16);
            System.arraycopy(this.sessionKey, 0, tmp, 36, 16);
            System.arraycopy(data, 0, tmp, 52, data.length);
            return new KSPkcs7Util().envelopeB64(tmp, this.mCertificate);
        }
    }

    public byte[] decrypt(byte[] data) throws KSException {
        byte[] data2 = KSBase64.decode(data);
        KSSeed seed = new KSSeed();
        byte[] data3 = seed.CBCDecrypt(data2, this.sessionIv, this.sessionKey);
        // The last byte is the padding count; a value up to 16 is stripped from the end.
        byte pad = data3[data3.length - 1];
        if (pad > 16) {
            throw new KSException(KSCms.xorDecode(""));
        }
        byte[] buf = new byte[(data3.length - pad)];
        System.arraycopy(data3, 0, buf, 0, data3.length - pad);
        return buf;
    }
}
