/*
 * Runs the server side of a key exchange and then protects application records with the resulting
 * keys. The certificate, its SHA-1 hash and the private key are static and loaded once by init,
 * while the client id, session id, derived keys and sequence counters belong to each instance.
 * keyFinal parses the client's key-init message, RSA-decrypts the pre-master secret and, through
 * encodeKeyFinal and P_hash, derives MAC keys, IVs and cipher keys. If the client's certificate
 * hash differs, it instead returns the server certificate. encrypt and decrypt need a completed
 * keyFinal on the same instance, because they use its session id, keys and counters.
 */
package com.priretec.onepass.common.crypto.ks;

import java.security.SecureRandom;

import com.priretec.onepass.common.context.struct.CertInfo;
import com.priretec.onepass.common.util.OPByteUtils;

/**
 * 암복호화 로직 수행 클래스
 */
public class KSServer {


    /**
     * Placed between webKey and the file names by the two-argument constructor.
     */
    static final String systemProperty = System.getProperty(OPByteUtils.unscramble(""));

    static final String emptyPrefix = "";

    static final String emptySuffix = "";

    /**
     * Copied from the key-init message and echoed in the response; the checks in decodeKeyInit
     * leave it always holding 1, 33, 0.
     */
    byte[] keyHeader;
    /**
     * Once true, init returns at once, so later instances keep the first certificate and key even
     * when given other paths.
     */
    public static boolean initFlag = false;

    /**
     * Shared by every instance; replaced only by init or setPrivateKey.
     */
    private static KSPkcs1PrivateKey privateKey = null;
    private static byte[] certBytes = null;
    private static byte[] certHash = null;

    public KSDer der = new KSDer();
    byte[] clientId;
    byte[] sessionId;
    /**
     * Set by decodeKeyInit from the RSA-decrypted bytes and used as the HMAC key that starts key
     * derivation; EncryptedSecret fills the existing array in place.
     */
    byte[] preMasterSecret = null;
    byte[] spareBuffer = null;
    /**
     * These six keys are cut from one 104-byte block in encodeKeyFinal: 20 + 20 + 16 + 16 + 16 +
     * 16.
     */
    byte[] recvMacKey = null;
    byte[] sendMacKey = null;
    byte[] recvIv = null;
    byte[] sendIv = null;
    byte[] recvKey = null;
    byte[] sendKey = null;
    /**
     * recvSeq holds the last accepted incoming sequence number; sendSeq is raised before each
     * encrypt, so the first outgoing record carries 1.
     */
    int recvSeq = 0;
    int sendSeq = 0;

    /**
     * Static, so changing it affects the next handshake on every instance.
     */
    public static int mSidLen = 20;

    public KSServer(String certPath, String prvKeyPath, String password) throws KSException {
        init(certPath, prvKeyPath, password);
    }

    /**
     * Reply used when the client's certificate hash is wrong: the 5-byte header is 10, 2, 0 and a
     * length; then the client-id length, the client id, a count of 1, a 2-byte certificate length
     * and the certificate. Example: an 8-byte id and a 1000-byte certificate give 1017 bytes with
     * length field 1012.
     */
    private byte[] buildCertMessage() {
        byte[] hs = new byte[9 + clientId.length + certBytes.length];
        // Handshake Header
        hs[5] = (byte) (clientId.length & 0xff);
        System.arraycopy(clientId, 0, hs, 6, clientId.length);
        hs[6 + clientId.length] = (byte) (1 & 0xff);
        hs[7 + clientId.length] = (byte) ((certBytes.length >> 8) & 0xff);
        hs[8 + clientId.length] = (byte) (certBytes.length & 0xff);
        System.arraycopy(certBytes, 0, hs, 9 + clientId.length, certBytes.length);

        // MSG Header
        int offset = 5 + clientId.length + 4 + certBytes.length;
        hs[0] = 10;
        hs[1] = 2;
        hs[2] = 0;
        hs[3] = (byte) ((offset - 5 >>> 8) & 0xff);
        hs[4] = (byte) ((offset - 5) & 0xff);

        return hs;
    }

    /**
     * 대칭키를 RSA로 암호화
     *
     * @return RSA 암호화된 preMasterSecret
     * @throws KSException
     */
    public byte[] EncryptedSecret() throws KSException {
        KSX509Util x509 = new KSX509Util(certBytes);
        KSPkcs1PublicKey pub = x509.getPkcs1PublicKey();
        KSPkcs1 rsa = new KSPkcs1();
        new SecureRandom().nextBytes(preMasterSecret);
        return rsa.RsaesPkcs1V15Encrypt(pub, preMasterSecret);
    }

    /**
     * Expands secret and seed with HMAC in the TLS P_hash shape: A(1) = HMAC(secret, seed), each
     * output block is HMAC(secret, A(i) || seed), and A(i+1) = HMAC(secret, A(i)).
     */
    public byte[] P_hash(int len, byte[] secret, byte[] seed) {
        int outl = 20;

        byte[] pre = getMac(secret, seed);
        // Rounds len up to a multiple of the 20-byte MAC size; for 104 the remainder is 4, so tot
        // = 120 and six blocks are produced.
        int tot = len % outl;
        if (tot != 0) tot = len + (outl - tot);
        else tot = len;

        byte[] ret = new byte[tot];
        int cp = 0;
        // Reused each round; only its first 20 bytes change, to the current A(i).
        byte[] text = new byte[outl + seed.length];

        while (true) {
            System.arraycopy(pre, 0, text, 0, outl);
            System.arraycopy(seed, 0, text, outl, seed.length);

            byte[] digest = getMac(secret, text);
            System.arraycopy(digest, 0, ret, cp, outl);
            cp += outl;
            if (tot <= cp) break;

            pre = getMac(secret, pre);
        }
        return ret;
    }

    /**
     * Expects type 1 and version 2, a body length of 1 to 1024, a 2 at offset 5, the client-id
     * length at offset 7 (at most 32) with the id from offset 8, a count of 1, the bytes 1, 33, 0,
     * a 20-byte certificate hash, a 1-byte length and the RSA-encrypted secret. Returns 1 on
     * success and -100 on a hash mismatch.
     */
    public int decodeKeyInit(byte[] msg) throws KSException {
        int st = -1;
        do {
            if (msg == null) {
                throw new KSException(OPByteUtils.unscramble(""));
            }

            if (msg[0] != 1) {
                throw new KSException(CertInfo.unscramble("") + msg[0]);
            }

            if (msg[1] != 2) {
                throw new KSException(OPByteUtils.unscramble("") + msg[1]);
            }

            int length = (msg[3] & 0xff) << 8 | msg[4] & 0xff;
            if (length > 0 && length <= 1024) {
                int pos = 5;
                if (msg[pos] != 2) {
                    throw new KSException(OPByteUtils.unscramble("") + msg[pos]);
                }

                // st first holds the client-id length and later becomes the result code.
                st = msg[pos + 2] & 0xff;
                clientId = new byte[st];

                if (st > 32) {
                    throw new KSException(CertInfo.unscramble("") + st);
                }
                System.arraycopy(msg, 8, clientId, 0, st);
                // Moves past the 2 at offset 5, the unchecked byte, the length byte and the id,
                // landing on the count byte (offset 8 + st).
                pos += 3 + st;
                int total = msg[pos] & 0xff;
                if (total != 1)
                    throw new KSException(OPByteUtils.unscramble("") + total);
                do {
                    pos++;

                    if (msg[pos] != 1 || msg[pos + 1] != 33 || msg[pos + 2] != 0) {
                        throw new KSException(CertInfo.unscramble(""));
                    }
                    keyHeader = new byte[3];
                    keyHeader[0] = msg[pos - 1];
                    keyHeader[1] = msg[pos + 1];
                    keyHeader[2] = msg[pos + 2];

                    // Skips the three checked bytes so pos points at the client's 20-byte copy of
                    // the certificate hash.
                    pos += 3;
                    int isequal = der.byteCompare(certHash, 0, msg, pos, 20);
                    // A nonzero compare means the client holds another certificate; -100 tells
                    // keyFinal to send buildCertMessage instead of deriving keys.
                    if (isequal != 0) {
                        return -100;
                    }
                    pos += 20;
                    // A single length byte, so the encrypted secret can be at most 255 bytes.
                    int last = msg[pos] & 0xff;

                    byte[] enc_sec = new byte[last];
                    System.arraycopy(msg, pos + 1, enc_sec, 0, last);
                    KSPkcs1 rsa = new KSPkcs1();
                    preMasterSecret = rsa.RsaesPkcs1V15Decrypt(privateKey, enc_sec);

                    st = 1;
                } while (false);
            } else {
                throw new KSException(CertInfo.unscramble("") + length);
            }
        } while (false);
        return st;
    }

    /**
     * Reverses encrypt: checks type 3 and version 2, that the header length matches the array, the
     * session id, and the 20-byte MAC over everything after the header. It then decrypts, requires
     * a rising sequence number and returns the inner payload.
     */
    public byte[] decrypt(byte[] msg) throws KSException {
        if (msg == null || msg.length == 0) {
            throw new KSException(CertInfo.unscramble(""));
        }

        if (msg[0] != 3) {
            throw new KSException(OPByteUtils.unscramble(""));
        }

        if (msg[1] != 2) {
            throw new KSException(CertInfo.unscramble(""));
        }

        int length = (msg[3] & 0xff) << 8 | msg[4] & 0xff;
        if (length + 5 != msg.length) {
            throw new KSException(OPByteUtils.unscramble(""));
        }
        int pos = 5;
        int sid_len = msg[pos];
        // sessionId comes from encodeKeyFinal, so keyFinal must have run on this instance first.
        if (sessionId.length != sid_len) {
            throw new KSException(CertInfo.unscramble(""));
        }
        pos++;
        for (int i = 0; i < sid_len; ++i) {
            if (msg[pos] != sessionId[i]) {
                throw new KSException(OPByteUtils.unscramble(""));
            }
            pos += 1;
        }

        // length - 5 - 15 equals length - 20: the body without its trailing MAC. Example: a
        // 20-byte session id and 32 bytes of ciphertext give length 75, so 55 bytes are MACed and
        // the MAC sits at offsets 60 to 79.
        byte[] digest1 = new byte[length - 5 - 15];
        System.arraycopy(msg, 5, digest1, 0, length - 20);
        byte[] digest2 = getMac(recvMacKey, digest1);
        for (int i = 0; i < digest2.length; i++) {
            if (digest2[i] != msg[5 + digest1.length + i]) {
                throw new KSException(CertInfo.unscramble(""));
            }
        }

        // After the session-id loop, pos points at the 2-byte ciphertext length.
        int enc_len = (msg[pos] & 0xff) << 8 | msg[pos + 1] & 0xff;
        pos += 2;
        byte[] enc_msg = new byte[enc_len];
        System.arraycopy(msg, pos, enc_msg, 0, enc_msg.length);

        KSSeed seed = new KSSeed();
        byte[] outcome = seed.CBCDecrypt(enc_msg, recvKey, recvIv);

        // The padding byte is only bounded here; the payload is cut by the inner length field, not
        // by stripping padding.
        int pad = outcome[outcome.length - 1];
        if (pad > 16) {
            throw new KSException(OPByteUtils.unscramble("") + outcome[outcome.length - 1]);
        }
        pos = 0;
        // Big-endian 4-byte sequence number from the first plaintext bytes.
        int seq = outcome[pos++] & 0xff;
        for (int i = 1; i < 4; i++) {
            seq = seq << 8 | outcome[pos++] & 0xff;
        }

        // Numbers must rise strictly but may skip, so a repeated or older record is rejected.
        if (seq <= recvSeq) {
            throw new KSException(CertInfo.unscramble(""));
        }
        recvSeq = seq;

        int msglen = (outcome[4] & 0xff) << 8 | outcome[5] & 0xff;

        byte[] responseMsg = new byte[msglen];
        // pos is 4 here, so the payload starts at offset 6, after the 2-byte length.
        System.arraycopy(outcome, pos + 2, responseMsg, 0, msglen);
        return responseMsg;
    }

    public byte[] decryptB64(String msg) throws KSException {
        return decrypt(KSBase64.decode(msg));
    }

    /**
     * Builds the response body: 2, 0, the client id with its length, a fresh session id of mSidLen
     * random bytes with its length, keyHeader and 20 random bytes. It derives all session keys and
     * appends an HMAC of the handshake transcript under sendMacKey. The request Hs must already
     * have passed decodeKeyInit.
     */
    public byte[] encodeKeyFinal(byte[] Hs) {

        // Fixed buffer: the body plus MAC takes 47 + clientId length + session id length bytes,
        // for example 99 with a 32-byte id and 20-byte session id.
        byte[] hs = new byte[200];
        int ptr = 0;
        hs[ptr++] = (byte) (0x2 & 0xff);
        hs[ptr++] = (byte) (0 & 0xff);
        hs[ptr++] = (byte) (clientId.length & 0xff);
        System.arraycopy(clientId, 0, hs, ptr, clientId.length);
        ptr += clientId.length;
        KSRand rand = new KSRand();
        sessionId = rand.getRandByte(mSidLen);
        hs[ptr++] = (byte) (sessionId.length & 0xff);
        System.arraycopy(sessionId, 0, hs, ptr, sessionId.length);
        ptr += sessionId.length;
        System.arraycopy(keyHeader, 0, hs, ptr, keyHeader.length);
        ptr += keyHeader.length;
        byte[] random = rand.getRandByte(20);
        System.arraycopy(random, 0, hs, ptr, random.length);
        ptr += 20;
        int hsLen = ptr;

        // Seed layout is id length, id, session-id length, session id, random, matching the order
        // in the response body.
        byte[] seed = new byte[2 + clientId.length + sessionId.length + random.length];

        ptr = 0;
        seed[ptr++] = (byte) (clientId.length & 0xff);
        System.arraycopy(clientId, 0, seed, ptr, clientId.length);
        ptr += clientId.length;
        seed[ptr++] = (byte) (sessionId.length & 0xff);
        System.arraycopy(sessionId, 0, seed, ptr, sessionId.length);
        ptr += sessionId.length;
        System.arraycopy(random, 0, seed, ptr, random.length);

        byte[] a1 = getMac(preMasterSecret, seed);
        // Key derivation runs in two steps: first an HMAC keyed by the pre-master secret, then
        // P_hash keyed by that result over the same seed.
        byte[] keyBlock = P_hash(104, a1, seed);

        recvMacKey = new byte[20];
        sendMacKey = new byte[20];
        recvIv = new byte[16];
        sendIv = new byte[16];
        recvKey = new byte[16];
        sendKey = new byte[16];

        // The slicing order is fixed: receive MAC key, send MAC key, receive IV, send IV, receive
        // key, send key.
        ptr = 0;
        System.arraycopy(keyBlock, ptr, recvMacKey, 0, recvMacKey.length);
        ptr += recvMacKey.length;
        System.arraycopy(keyBlock, ptr, sendMacKey, 0, sendMacKey.length);
        ptr += sendMacKey.length;

        System.arraycopy(keyBlock, ptr, recvIv, 0, recvIv.length);
        ptr += recvIv.length;
        System.arraycopy(keyBlock, ptr, sendIv, 0, sendIv.length);
        ptr += sendIv.length;

        System.arraycopy(keyBlock, ptr, recvKey, 0, recvKey.length);
        ptr += recvKey.length;
        System.arraycopy(keyBlock, ptr, sendKey, 0, sendKey.length);

        // Each new handshake restarts both counters at zero.
        recvSeq = 0;
        sendSeq = 0;

        // The transcript is the request body without its 5-byte header, followed by this response
        // body without the MAC.
        byte[] sendHs = new byte[hsLen + Hs.length - 5];
        System.arraycopy(Hs, 5, sendHs, 0, Hs.length - 5);
        System.arraycopy(hs, 0, sendHs, Hs.length - 5, hsLen);

        byte[] sha1Hash = getHash(sendHs);
        byte[] macHash = getMac(sendMacKey, sha1Hash);
        // loc is the body length including the 20-byte MAC that is written after the body in hs.
        int loc = hsLen + 20;

        System.arraycopy(macHash, 0, hs, hsLen, 20);

        byte[] msg = new byte[5 + loc];
        ptr = 0;
        msg[ptr++] = (byte) (2 & 0xff);
        msg[ptr++] = (byte) (2 & 0xff);
        msg[ptr++] = (byte) (0 & 0xff);
        msg[ptr++] = (byte) ((loc >> 8) & 0xff);
        msg[ptr++] = (byte) (loc & 0xff);
        System.arraycopy(hs, 0, msg, ptr, loc);

        return msg;
    }

    /**
     * Plaintext is a 4-byte sequence number, a 2-byte length, the data and 1 to 16 padding bytes,
     * each equal to the pad count. This is CBC-encrypted with sendKey and sendIv and framed as 3,
     * 2, 0, length, session-id length, session id, 2-byte ciphertext length, ciphertext and a
     * 20-byte HMAC.
     */
    public byte[] encrypt(byte[] msg) throws KSException {

        if (msg == null || msg.length == 0) {
            throw new KSException(OPByteUtils.unscramble(""));
        }
        if (msg.length >= 32768) {
            throw new KSException(CertInfo.unscramble(""));
        }

        byte DEF_PAD = 16;
        int TOT_HEAD = 6;
        sendSeq += 1;
        int seq = sendSeq;
        // Always pads by 1 to 16 bytes; 10 data bytes give 16 % 16 = 0, so the pad is 16 and the
        // total is 32, while 20 bytes give 26 % 16 = 10 and a pad of 6.
        int pad_len = DEF_PAD - (msg.length + TOT_HEAD) % DEF_PAD;

        byte[] hs = new byte[TOT_HEAD + pad_len + msg.length];
        int ptr = 0;
        hs[ptr++] = (byte) (seq >> 24 & 0xff);
        hs[ptr++] = (byte) (seq >> 16 & 0xff);
        hs[ptr++] = (byte) (seq >> 8 & 0xff);
        hs[ptr++] = (byte) (seq & 0xff);
        hs[ptr++] = (byte) (msg.length >> 8 & 0xff);
        hs[ptr++] = (byte) (msg.length & 0xff);

        System.arraycopy(msg, 0, hs, ptr, msg.length);
        ptr += msg.length;
        for (int i = 0; i < pad_len; i++) {
            hs[ptr++] = (byte) (pad_len);
        }

        KSSeed seed = new KSSeed();
        byte[] enc_msg = seed.CBCEncrypt(hs, sendKey, sendIv);

        // 8 covers the 5-byte header, the session-id length byte and the 2-byte ciphertext length.
        byte[] send_msg = new byte[8 + sessionId.length + enc_msg.length + 20];
        ptr = 5;
        send_msg[ptr++] = (byte) (sessionId.length & 0xff);
        System.arraycopy(sessionId, 0, send_msg, ptr, sessionId.length);
        ptr += sessionId.length;

        send_msg[ptr++] = (byte) ((enc_msg.length >> 8) & 0xff);
        send_msg[ptr++] = (byte) (enc_msg.length & 0xff);
        System.arraycopy(enc_msg, 0, send_msg, ptr, enc_msg.length);
        ptr += enc_msg.length;

        // The MAC covers the same span decrypt checks: from the session-id length byte through the
        // ciphertext.
        byte[] digest1 = new byte[1 + sessionId.length + 2 + enc_msg.length];
        System.arraycopy(send_msg, 5, digest1, 0, digest1.length);
        byte[] digest2 = getMac(sendMacKey, digest1);
        System.arraycopy(digest2, 0, send_msg, ptr, 20);

        // The header length leaves out the 5-byte header itself.
        int send_msg_len = 1 + sessionId.length + 2 + enc_msg.length + 20;
        ptr = 0;
        send_msg[ptr++] = (byte) (3 & 0xff);
        send_msg[ptr++] = (byte) (2 & 0xff);
        send_msg[ptr++] = (byte) (0 & 0xff);
        send_msg[ptr++] = (byte) ((send_msg_len >> 8) & 0xff);
        send_msg[ptr++] = (byte) (send_msg_len & 0xff);

        return send_msg;
    }

    public String encryptB64(byte[] msg) throws KSException {
        byte[] enc = encrypt(msg);
        return new String(KSBase64.encode(enc));
    }

    /**
     * Uses a fresh KSSha1 per call, so the 20-byte result depends only on data.
     */
    public byte[] getHash(byte[] data) {
        KSSha1 sha1 = new KSSha1();
        byte[] digest = new byte[20];
        sha1.update(data, 0, data.length);
        sha1.doFinal(digest, 0);
        return digest;
    }

    public byte[] getMac(byte[] key, byte[] data) {
        KSHmacSha hmac = new KSHmacSha(key);

        hmac.update(data);

        return hmac.doFinal();
    }

    public int getSidLen() {
        return mSidLen;
    }

    /**
     * Runs its work once per class load: it reads the certificate, decrypts the PKCS#8 private key
     * with password, stores it and hashes the certificate for decodeKeyInit. initFlag is set last,
     * so any failure leaves it false and a later call tries again.
     */
    public void init(String certPath, String prvKeyPath, String password) throws KSException {

        if (initFlag == true) return;

        certBytes = KSUtil.readFile(certPath);

        byte[] prvKeyEncodeBuffer = KSUtil.readFile(prvKeyPath);
        byte[] prvKeyBuffer = null;

        KSPkcs8Util pkcs8 = new KSPkcs8Util();
        prvKeyBuffer = pkcs8.getDecryptedPrivateKey(prvKeyEncodeBuffer, password);
        if (prvKeyBuffer == null) {
            throw new KSException(CertInfo.unscramble(""));
        }

        setPrivateKey(prvKeyBuffer);

        certHash = getHash(certBytes);
        initFlag = true;
    }

    /**
     * Both paths given to init are webKey followed by the system property value.
     */
    public KSServer(String webKey, String password) throws KSException {

        init(webKey + systemProperty + "", webKey + systemProperty + "", password);
    }

    /**
     * Either the certificate reply (hash mismatch) or the key-final reply; decodeKeyInit's
     * exceptions pass through unchanged.
     */
    public byte[] keyFinal(byte[] request) throws KSException {
        int ret = decodeKeyInit(request);

        if (ret == -100) return buildCertMessage();
        else return encodeKeyFinal(request);
    }

    public String keyFinalB64(String msgb64) throws KSException {
        byte[] request = KSBase64.decode(msgb64);
        byte[] resp = keyFinal(request);
        return new String(KSBase64.encode(resp));
    }

    /**
     * Replaces the key shared by all instances.
     */
    public void setPrivateKey(byte[] prvKeyBuffer) throws KSException {
        privateKey = new KSPkcs1PrivateKey(prvKeyBuffer);
    }

    public void setSidLen(int sidLen) {
        mSidLen = sidLen;
    }
}
