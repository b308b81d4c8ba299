/*
 * Runs a client handshake over KSClient's encrypted channel to get a certificate and a key from a
 * server. encode0 and decode0 set up the channel, and encode1 sends a header with a fresh DH
 * public value. decode2 checks the server's signature, derives the DH keys and confirms that the
 * encrypted seed equals the padded phone number. decode3 decrypts the certificate and key and
 * checks their MAC. The DH state created in encode1 is used by decode2 and decode3, so they must
 * run in that order on one instance.
 */
package com.priretec.onepass.common.crypto.ks;

import app.util.GeneralUtils;

import android.content.Context;

import com.priretec.onepass.common.util.OPByteUtils;

public class KSHsa implements KSResult {
    private byte[] pubKey;
    protected byte[] cert;
    private KSDH dh;
    private byte[] encryptedSeed;
    protected KSClient client = new KSClient();
    protected byte[] key;
    private String phoneNumber;
    private byte[] peerPublicKey;
    private byte[] serverMac;

    public KSHsa() {
    }

    public KSHsa(Context context) {
        KSPhoneInfo.setPhoneInfo(context);
    }

    public KSHsa(String phone, Context context) {
        KSPhoneInfo.setPhoneNumber(phone, context);
    }

    public byte[] encode0() throws KSException {
        return this.client.keyInit();
    }

    public byte[] encode1() throws KSException {
        byte[] phone = buildHeader();
        this.dh = new KSDH();
        this.pubKey = this.dh.getPubkey();
        // Message body: the 13-byte header, one byte holding the public value's length, then the
        // public value.
        byte[] tmp = new byte[(phone.length + 1 + this.pubKey.length)];
        System.arraycopy(phone, 0, tmp, 0, phone.length);
        tmp[phone.length] = (byte) this.pubKey.length;
        System.arraycopy(this.pubKey, 0, tmp, phone.length + 1, this.pubKey.length);
        return this.client.encrypt(tmp);
    }

    private byte[] buildHeader() {
        byte[] phoneBytes = padPhoneNumber();
        // The header is 13 bytes: the protocol byte followed by the 12-byte padded phone number.
        byte[] phone = new byte[13];
        phone[0] = KSPhoneInfo.getProtocolHeader();
        System.arraycopy(phoneBytes, 0, phone, 1, phoneBytes.length);
        return phone;
    }

    public int decode0(byte[] data1) throws KSException {
        return this.client.keyFinal(data1);
    }

    public byte[] encodeCert(String certPath) throws KSException {
        byte[] cert = KSUtil.readFile(GeneralUtils.newBuilder(0, certPath).append(OPByteUtils.unscramble("")).toString());
        byte[] data = new byte[(cert.length + 2)];
        // The certificate gets its length as two big-endian bytes in front; a 300-byte file gives
        // 0x01 0x2C.
        data[0] = (byte) ((cert.length >> 8) & 255);
        data[1] = (byte) (cert.length & 255);
        System.arraycopy(cert, 0, data, 2, cert.length);
        return this.client.encrypt(data);
    }

    public byte[] encode2() throws KSException {
        byte[] phone = buildHeader();
        return this.client.encrypt(phone);
    }

    public byte[] encode3() throws KSException {
        byte[] phone = buildHeader();
        return this.client.encrypt(phone);
    }

    public byte[] decode1(byte[] data1) throws KSException {
        byte[] dhPubKey = this.client.decrypt(data1);
        byte[] ret = new byte[dhPubKey[0]];
        System.arraycopy(dhPubKey, 1, ret, 0, ret.length);
        return ret;
    }

    public void decode2(byte[] data1) throws Exception {
        byte[] data = this.client.decrypt(data1);
        // The reply starts with the 13-byte header, so the peer key length sits at offset 12 and
        // the key starts at 13.
        int pos = 12 + 1;
        int len = data[12] & 255;
        this.peerPublicKey = new byte[len];
        System.arraycopy(data, pos, this.peerPublicKey, 0, len);
        int pos2 = pos + len + 1;
        int fxLen = data[pos + len] & 255;
        // The signed nonce is everything from the start through the fx bytes, including the header
        // and the peer key.
        byte[] nonce = new byte[(pos2 + fxLen)];
        System.arraycopy(data, 0, nonce, 0, nonce.length);
        int pos3 = pos2 + fxLen;
        int len1 = ((data[pos3] & 255) * 256) + (data[pos3 + 1] & 255);
        byte[] sig = new byte[len1];
        System.arraycopy(data, pos3 + 2, sig, 0, len1);
        int pos4 = pos3 + 2 + len1;
        int len2 = ((data[pos4] & 255) * 256) + (data[pos4 + 1] & 255);
        byte[] peerCert = new byte[len2];
        System.arraycopy(data, pos4 + 2, peerCert, 0, len2);
        int pos5 = pos4 + 2 + len2;
        KSNative.pkcs1Verify(sig, nonce, peerCert);
        byte[] seedBytes = new byte[data[pos5]];
        System.arraycopy(data, pos5 + 1, seedBytes, 0, seedBytes.length);
        this.encryptedSeed = seedBytes;
        // The DH keys are derived here from the peer key, and the decrypted seed must then equal
        // the padded phone number or an exception is thrown.
        this.dh.getK(this.peerPublicKey);
        byte[] array = padPhoneNumber();
        if (!KSUtil.byteCmp(this.dh.dhSeedDecrypt(this.encryptedSeed), array)) {
            throw new Exception(KSCms.xorDecode(""));
        }
    }

    private byte[] padPhoneNumber() {
        this.phoneNumber = KSPhoneInfo.getPhoneNumber();
        byte[] phoneBytes = this.phoneNumber.getBytes();
        byte[] array = new byte[12];
        // Numbers of 10 or 11 characters are padded with spaces (byte 32) to 12, 13-character ones
        // are cut to 12, and any other length leaves the array zero-filled.
        if (phoneBytes.length == 10) {
            System.arraycopy(phoneBytes, 0, array, 0, 10);
            int i = 10 + 1;
            array[10] = 32;
            array[i] = 32;
        } else if (phoneBytes.length == 11) {
            System.arraycopy(phoneBytes, 0, array, 0, 11);
            array[11] = 32;
        } else if (phoneBytes.length == 12) {
            System.arraycopy(phoneBytes, 0, array, 0, 12);
        } else if (phoneBytes.length == 13) {
            System.arraycopy(phoneBytes, 0, array, 0, 12);
        }
        return array;
    }

    public int decode3(byte[] data1) throws KSException {
        byte[] enc = this.client.decrypt(data1);
        byte[] first25 = new byte[enc.length - 2];
        System.arraycopy(enc, 2, first25, 0, enc.length - 2);
        byte[] data = this.dh.dhSeedDecrypt(first25);
        int pos = 1 + 1;
        // Decrypted layout: a 2-byte cert length, the cert, a 2-byte key length, the key, a 1-byte
        // MAC length, then the MAC.
        int certLen = ((data[0] & 255) * 256) + (data[1] & 255);
        this.cert = new byte[certLen];
        System.arraycopy(data, pos, this.cert, 0, certLen);
        int pos2 = pos + certLen + 2;
        int keyLen = ((data[certLen + 2] & 255) * 256) + (data[certLen + 3] & 255);
        this.key = new byte[keyLen];
        System.arraycopy(data, pos2, this.key, 0, keyLen);
        int macStart = pos2 + keyLen + 1;
        this.serverMac = new byte[(data[pos2 + keyLen] & 255)];
        System.arraycopy(data, macStart, this.serverMac, 0, this.serverMac.length);
        // The MAC check covers the first certLen+keyLen+4 bytes; with certLen 3 and keyLen 2 that
        // is 9 bytes.
        byte[] fx = new byte[((certLen + 1) + 1) + 1 + keyLen + 1];
        System.arraycopy(data, 0, fx, 0, fx.length);
        // Returns 0 when the MAC matches and -206 otherwise, and cert and key stay set in both
        // cases.
        if (KSUtil.byteCmp(this.serverMac, this.client.getMac(this.dh.mMacKey, fx))) {
            return 0;
        }
        return -206;
    }

    public byte[] getKey() {
        return this.key;
    }

    public byte[] getCert() {
        return this.cert;
    }
}
