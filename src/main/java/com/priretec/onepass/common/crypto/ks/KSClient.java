/*
 * Runs a client-side key exchange, then protects records with KSSeed in CBC mode and a KSHmacSha
 * MAC. keyInit builds the first message and, when a peer certificate is known, includes a random
 * 48-byte premaster secret encrypted with RsaesPkcs1V15Encrypt. keyFinal handles the server reply:
 * type 10 stores a server certificate, and type 2 checks a server hello and derives MAC keys, IVs
 * and cipher keys from the premaster secret. encrypt and decrypt depend on those keys, the
 * server's sessionId and the counters, so they need a successful type 2 keyFinal first, which in
 * turn needs the handshakeMessage and premasterSecret left by keyInit.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.ui.OPUIDesign;
import com.priretec.onepass.common.util.OPByteUtils;

public class KSClient
{
    /**
     * Session id from the server's type 2 reply; encrypt writes it into every record and decrypt
     * checks it. The random id in keyInit's message is not stored here.
     */
    byte[] sessionId;
    byte[] peerCertificate = null;
    /**
     * 20-byte KSSha1 digest of peerCertificate, or 20 zero bytes when keyInit runs without a
     * certificate.
     */
    byte[] certHash = null;
    byte[] premasterSecret = null;
    /**
     * Body of the last keyInit message without its 5-byte header; keyFinal hashes it together with
     * the server reply.
     */
    byte[] handshakeMessage = null;
    byte[] macKeyClient = null;
    byte[] macKeyServer = null;
    byte[] clientIv = null;
    byte[] serverIv = null;
    byte[] clientKey = null;
    byte[] serverKey = null;
    /**
     * sendSeq is incremented before each encrypt, so the first record carries 1. recvSeq holds the
     * last accepted server sequence number. keyFinal resets both to 0 when it derives keys.
     */
    int sendSeq = 0;
    int recvSeq = 0;

    public KSClient()
    {
    }

    public KSClient(byte[] bCertificate)
    {
        peerCertificate = new byte[bCertificate.length];
        System.arraycopy(bCertificate, 0, peerCertificate, 0, bCertificate.length);
    }

    private byte[] encryptPremaster() throws KSException
    {
        KSX509Util x509 = new KSX509Util(peerCertificate);
        KSPkcs1PublicKey key = x509.getPkcs1PublicKey();

        KSPkcs1 pkcs1 = new KSPkcs1();
        byte[] bEncData = pkcs1.RsaesPkcs1V15Encrypt(key, premasterSecret);

        return bEncData;
    }

    /**
     * Builds a 5-byte header, 48 fixed-layout bytes, then the encrypted premaster secret if there
     * is one. Without a certificate the result is 5 + 48 = 53 bytes.
     */
    public byte[] keyInit() throws KSException
    {
        KSRand rand = new KSRand();

        byte[] bHandshakeMessageStr = null;
        byte[] bSessionId            = null;
        byte[] encData               = null;
        int len                     = 0;

        // A premaster secret is created only when a peer certificate is known; otherwise
        // premasterSecret is left unchanged.
        if (peerCertificate != null)
        {
            certHash = sha1Digest(peerCertificate);
            premasterSecret = rand.getRandByte(48);

            encData = encryptPremaster();
        }
        else
        {
            // A zeroed hash marks that no peer certificate is held; an existing array is reused
            // and cleared.
            if (certHash == null)
                certHash = new byte[20];
            for (int i = 0; i < 20; i++)
                certHash[i] = 0;
        }

        // The 48 bytes span offsets 5 to 52: three bytes, the 20-byte session id, four bytes, the
        // 20-byte certificate hash and one length byte.
        len = 48 + ((encData != null) ? encData.length : 0);
        bHandshakeMessageStr = new byte[5 + len];

        // 0x14 is 20, the length of the random session id that follows.
        bHandshakeMessageStr[5] = 2;
        bHandshakeMessageStr[6] = 0;
        bHandshakeMessageStr[7] = 0x14;

        bSessionId = rand.getRandByte(20);
        System.arraycopy(bSessionId, 0, bHandshakeMessageStr, 8, 20);

        bHandshakeMessageStr[28] = 01;
        bHandshakeMessageStr[29] = 01;
        // Bytes 29 to 31 hold the same three values that keyFinal requires at the server's cipher
        // suite position.
        bHandshakeMessageStr[30] = 0x21;
        bHandshakeMessageStr[31] = 0x00;

        System.arraycopy(certHash, 0, bHandshakeMessageStr, 32, 20);

        if (encData != null)
        {
            // The encrypted length is stored in a single byte, so a 128-byte result is written as
            // 0x80.
            bHandshakeMessageStr[52] = (byte) encData.length;
            System.arraycopy(encData, 0, bHandshakeMessageStr, 53,
                    encData.length);
        }
        else {
            bHandshakeMessageStr[52] = 0;
        }

        // The body is saved before the header is written, so the transcript hash in keyFinal
        // covers only bytes from offset 5 on.
        handshakeMessage = new byte[len];
        System.arraycopy(bHandshakeMessageStr, 5, handshakeMessage, 0, len);

        bHandshakeMessageStr[0] = 0x01;
        bHandshakeMessageStr[1] = 0x02;
        bHandshakeMessageStr[2] = 0x00;
        // The header length counts only the body, big-endian in bytes 3 and 4.
        bHandshakeMessageStr[3] = (byte) ((len >>> 8) & 0xff);
        bHandshakeMessageStr[4] = (byte) (len & 0xff);

        return bHandshakeMessageStr;
    }

    private byte[] sha1Digest(byte[] bData)
    {
        KSSha1 sha = new KSSha1();
        byte[] bSessionId = new byte[20];

        sha.update(bData, 0, bData.length);

        sha.doFinal(bSessionId, 0);

        return bSessionId;
    }

    /**
     * Checks the common 5-byte header (subtype 2, a body length that fits the buffer) and
     * dispatches on the type byte. Returns 1 after a verified type 2 reply and -100 after a type
     * 10 certificate message.
     */
    public int keyFinal(byte[] bKey) throws KSException
    {
        int i;
        int len;
        int tmp;
        int cipherSuitePos;

        byte type;
        byte subType;
        byte[] temp;
        byte[] serverHandshakeMessageHashStr;
        byte[] signature;
        byte[] signatureData;
        byte[] cHashData;
        byte[] masterSecret;

        if (bKey == null || bKey.length < 5)
        {
            throw new KSException(OPUIDesign.decryptString(""));
        }

        type = bKey[0];
        subType = bKey[1];

        if (subType != (byte) 0x02)
        {
            throw new KSException(OPByteUtils.decryptString(""));
        }

        len = 0;
        len = (int) (bKey[3] & 0x00ff) << 8;
        len |= (int) (bKey[4] & 0x00ff);
        if (5 + len > bKey.length)
        {
            throw new KSException(OPUIDesign.decryptString(""));
        }

        switch (type)
        {
        case 2:
            if (bKey.length < 9)
            {
                throw new KSException(OPUIDesign.decryptString(""));
            }
            if (bKey[5] != 0x02)
            {
                throw new KSException(OPByteUtils.decryptString("") + bKey[5]);
            }

            // tmp is the length byte of the server random; the session id length byte sits right
            // after the random.
            tmp = (int) bKey[7] & 0x00ff;
            if (9 + tmp > bKey.length)
            {
                throw new KSException(OPUIDesign.decryptString(""));
            }
            len = (int) bKey[8 + tmp] & 0x00ff;
            // 43 is the three cipher suite bytes, the 20 bytes after them and the 20-byte
            // signature. With a 20-byte random and a 20-byte session id the reply must be exactly
            // 9 + 20 + 20 + 43 = 92 bytes, and cipherSuitePos is 49.
            if (9 + tmp + len + 43 != bKey.length)
            {
                throw new KSException(OPUIDesign.decryptString(""));
            }
            sessionId = new byte[len];
            System.arraycopy(bKey, 9 + tmp, sessionId, 0, len);

            cipherSuitePos = 9 + tmp + sessionId.length;
            if (bKey[cipherSuitePos] != 0x01 || bKey[cipherSuitePos + 1] != 0x21
                    || bKey[cipherSuitePos + 2] != 0x00)
            {
                throw new KSException(OPUIDesign.decryptString(""));
            }

            // random and session id with their length bytes, followed by the 20 bytes after the cipher suite
            len = sessionId.length + 1 + tmp + 1;
            signatureData = new byte[len + 20];
            System.arraycopy(bKey, 7, signatureData, 0, len);
            System.arraycopy(bKey, cipherSuitePos + 3, signatureData, len, 20);

            // The transcript is the saved client body followed by the server message from offset 5
            // up to, but not including, the trailing 20-byte signature. bKey.length - 25 equals
            // cipherSuitePos + 18, which is why the size uses cipherSuitePos + 23 - 5.
            temp = new byte[handshakeMessage.length + cipherSuitePos + 23 - 5];

            System.arraycopy(handshakeMessage, 0, temp, 0,
                    handshakeMessage.length);
            System.arraycopy(bKey, 5, temp, handshakeMessage.length,
                    bKey.length - 25);

            cHashData = sha1Digest(temp);

            signature = new byte[20];
            System.arraycopy(bKey, cipherSuitePos + 23, signature, 0,
                    signature.length);

            // The master secret is the HMAC of signatureData keyed with the premaster secret. The
            // 104-byte key block is split in order into two 20-byte MAC keys, two 16-byte IVs and
            // two 16-byte cipher keys.
            masterSecret = getMac(premasterSecret, signatureData);
            temp = pHash(104, masterSecret, signatureData);

            macKeyClient = new byte[20];
            macKeyServer = new byte[20];
            clientIv = new byte[16];
            serverIv = new byte[16];
            clientKey = new byte[16];
            serverKey = new byte[16];

            System.arraycopy(temp, 0, macKeyClient, 0, 20);
            System.arraycopy(temp, 20, macKeyServer, 0, 20);
            System.arraycopy(temp, 40, clientIv, 0, 16);
            System.arraycopy(temp, 56, serverIv, 0, 16);
            System.arraycopy(temp, 72, clientKey, 0, 16);
            System.arraycopy(temp, 88, serverKey, 0, 16);
            sendSeq = 0;
            recvSeq = 0;

            // The server must send the HMAC, under macKeyServer, of the transcript digest; any
            // byte that differs raises an exception.
            serverHandshakeMessageHashStr = getMac(macKeyServer, cHashData);

            for (i = 0; i < 20; i++)
            {
                if (signature[i] != serverHandshakeMessageHashStr[i])
                {
                    throw new KSException(OPByteUtils.decryptString(""));
                }
            }

            i = 1;
            break;

        case 10:
            if (bKey.length < 6)
            {
                throw new KSException(OPUIDesign.decryptString(""));
            }
            // The length is read as a signed byte, so values above 127 become negative and the
            // check below rejects them.
            i = bKey[5];

            if (i < 0 || 9 + i > bKey.length)
            {
                throw new KSException(OPUIDesign.decryptString(""));
            }

            // The byte after the i skipped bytes must be 1; the two-byte certificate length
            // follows it.
            if (bKey[6 + i] != 1)
            {
                throw new KSException(OPByteUtils.decryptString(""));
            }

            tmp = 7 + i;

            len = (int) (bKey[tmp] & 0x00ff) << 8;
            len |= (int) (bKey[tmp + 1] & 0x00ff);

            if (tmp + 2 + len > bKey.length)
            {
                throw new KSException(OPUIDesign.decryptString(""));
            }

            peerCertificate = new byte[len];
            System.arraycopy(bKey, tmp + 2, peerCertificate, 0, len);
            // peerCertificate and certHash are set before checkValidity runs, so they stay set
            // even if it throws, and a later keyInit can encrypt a premaster secret to this
            // certificate.
            certHash = sha1Digest(peerCertificate);

            KSX509 cert = new KSX509(peerCertificate);

            cert.checkValidity();

            i = -100;
            break;
        default:
            throw new KSException(OPUIDesign.decryptString("") + type + OPByteUtils.decryptString(""));
        }

        return i;
    }

    /**
     * Expands secret and seed in the style of the TLS P_hash function. A(1) is HMAC(secret, seed),
     * each block is HMAC(secret, A(i) followed by seed), and A(i+1) is HMAC(secret, A(i)). Each
     * MAC is taken as 20 bytes and len is rounded up to a multiple of 20, so a request for 104
     * yields 120 bytes in six blocks, of which keyFinal uses the first 104.
     */
    private byte[] pHash(int len, byte[] secret, byte[] seed) {
        byte[] a = getMac(secret, seed);
        int modeLen = len % 20;

        if (modeLen != 0) {
            len = len + (20 - modeLen);
        }

        byte[] p_hash = new byte[len];

        int finish = 0;
        byte[] temp3 = new byte[20 + seed.length];

        while (true) {
            System.arraycopy(a, 0, temp3, 0, 20);
            System.arraycopy(seed, 0, temp3, 20, seed.length);

            byte[] ex = getMac(secret, temp3);
            System.arraycopy(ex, 0, p_hash, finish, 20);
            finish += 20;

            if (len <= finish) {
                return p_hash;
            }
            a = getMac(secret, a);
        }
    }

    public int keyFinal(String strServerHello) throws KSException
    {
        return keyFinal(KSBase64.decode(strServerHello));
    }

    /**
     * Builds one record from 1 to 0x7FFF plaintext bytes. The 4-byte sequence number, 2-byte
     * length, data and padding are encrypted with clientKey and clientIv, then framed with the
     * session id and a MAC.
     */
    public byte[] encrypt(byte[] bPlainData) throws KSException
    {
        int len = 0;
        int tmp = 0;
        byte[] Seq = null;
        byte[] encData = null;
        byte[] handShakeMessageStr = null;
        byte[] encryptString = null;

        if (bPlainData == null || bPlainData.length == 0)
        {
            throw new KSException(OPByteUtils.decryptString(""));
        }
        if (bPlainData.length >= 0x8000)
        {
            throw new KSException(OPUIDesign.decryptString(""));
        }
        tmp = (bPlainData.length + 2 + 4);
        // Padding is always 1 to 16 bytes, each equal to the pad count. For 10 plaintext bytes,
        // tmp is 16, so a full 16-byte pad is added, for 32 bytes in all.
        len = 16 - (tmp % 16);

        Seq = new byte[tmp + len];

        ++sendSeq;
        Seq[0] = (byte) ((sendSeq >> 24) & 0xff);
        Seq[1] = (byte) ((sendSeq >> 16) & 0xff);
        Seq[2] = (byte) ((sendSeq >> 8) & 0xff);
        Seq[3] = (byte) ((sendSeq) & 0xff);
        Seq[4] = (byte) ((bPlainData.length >> 8) & 0xff);
        Seq[5] = (byte) ((bPlainData.length) & 0xff);

        System.arraycopy(bPlainData, 0, Seq, 6, bPlainData.length);
        for (int i = 0; i < len; i++)
        {
            Seq[bPlainData.length + 2 + 4 + i] = (byte) len;
        }

        KSSeed seed = new KSSeed();
        encData = seed.CBCEncrypt(Seq, clientKey, clientIv);
        // Layout: 5-byte header, session id length byte, session id, 2-byte ciphertext length,
        // ciphertext, 20-byte MAC.
        encryptString = new byte[encData.length + sessionId.length + 5 + 3
                + 20];

        encryptString[5] = (byte) sessionId.length;
        System.arraycopy(sessionId, 0, encryptString, 6, sessionId.length);

        encryptString[sessionId.length + 6] = (byte) ((encData.length >> 8) & 0xff);
        encryptString[sessionId.length + 7] = (byte) ((encData.length) & 0xff);

        System.arraycopy(encData, 0, encryptString, sessionId.length + 8,
                encData.length);

        int t = sessionId.length + 8 + encData.length;

        // The MAC covers everything after the header up to the end of the ciphertext, the same
        // span decrypt recomputes.
        handShakeMessageStr = new byte[encData.length + 3 + sessionId.length];
        System.arraycopy(encryptString, 5, handShakeMessageStr, 0,
                handShakeMessageStr.length);

        byte[] mac = getMac(macKeyClient, handShakeMessageStr);
        System.arraycopy(mac, 0, encryptString, t, 20);

        encryptString[0] = 3;
        encryptString[1] = 2;
        encryptString[2] = 0;

        int encryptStringLen = encryptString.length - 5;
        encryptString[3] = (byte) ((encryptStringLen >> 8) & 0xff);
        encryptString[4] = (byte) ((encryptStringLen) & 0xff);

        return encryptString;
    }

    public String encryptB64(byte[] bPlainData) throws KSException
    {
        byte[] encData = encrypt(bPlainData);
        String temp = new String(KSBase64.encode(encData));
        return temp;
    }

    /**
     * Encrypts bPlainData with RsaesPkcs1V15Encrypt under the public key of the npki certificate
     * and prefixes cmi; no session state is used.
     */
    public byte[] deuxEncrypt(byte[] cmi,byte[] bPlainData, byte[] npki) throws KSException
    {
        KSX509Util x509 = new KSX509Util(npki);
        KSPkcs1PublicKey key = x509.getPkcs1PublicKey();

        KSPkcs1 pkcs1 = new KSPkcs1();
        byte[] bEncData = pkcs1.RsaesPkcs1V15Encrypt(key, bPlainData);

        byte[] encResult=new byte[cmi.length+bEncData.length];

        System.arraycopy(cmi, 0, encResult, 0 , cmi.length);
        System.arraycopy(bEncData, 0, encResult, cmi.length , bEncData.length);

        return encResult;
    }

    /**
     * Reverses encrypt for server records. It checks the header, exact length, session id and MAC
     * before decrypting with serverKey and serverIv, then applies the sequence rule and extracts
     * the payload by its length field.
     */
    public byte[] decrypt(byte[] bEncData) throws KSException
    {
        byte[] decryptedData = null;
        int dataLen = 0;

        if (bEncData == null || bEncData.length < 6)
        {
            throw new KSException(OPUIDesign.decryptString(""));
        }
        if (bEncData[0] != 0x03)
        {
            throw new KSException(OPByteUtils.decryptString(""));
        }
        if (bEncData[1] != 0x02)
        {
            throw new KSException(OPUIDesign.decryptString(""));
        }
        dataLen = (int) (bEncData[3] & 0x00ff) << 8;
        dataLen = dataLen | (int) (bEncData[4] & 0x00ff);

        if (5 + dataLen != bEncData.length)
        {
            throw new KSException(OPByteUtils.decryptString(""));
        }

        int start = 5;
        int len = bEncData[start];

        if (sessionId.length != len)
        {
            throw new KSException(OPUIDesign.decryptString(""));
        }
        if (dataLen < len + 3 + 20)
        {
            throw new KSException(OPUIDesign.decryptString(""));
        }

        for (int i = 0; i < bEncData[start]; i++)
        {
            if (bEncData[i + 6] != sessionId[i])
            {
                throw new KSException(OPByteUtils.decryptString(""));
            }
        }

        // The MAC input is every byte after the header except the last 20. dataLen - 15 + i equals
        // 5 + dataLen - 20 + i, which indexes those last 20 bytes of the record.
        byte[] macInputData = new byte[dataLen - 20];

        System.arraycopy(bEncData, 5, macInputData, 0, macInputData.length);
        byte[] signature = getMac(macKeyServer, macInputData);

        for (int i = 0; i < signature.length; i++)
        {
            if (signature[i] != bEncData[dataLen - 15 + i])
            {
                throw new KSException(OPUIDesign.decryptString(""));
            }
        }

        start = 6 + sessionId.length;
        len = (int) (bEncData[start] & 0x00ff) << 8;
        len |= (int) (bEncData[start + 1] & 0x00ff);

        if (start + 2 + len > bEncData.length)
        {
            throw new KSException(OPUIDesign.decryptString(""));
        }

        byte[] encryptedData = new byte[len];

        System.arraycopy(bEncData, start + 2, encryptedData, 0, encryptedData.length);

        KSSeed decData = new KSSeed();
        decryptedData = decData.CBCDecrypt(encryptedData, serverKey, serverIv);

        len = decryptedData.length;

        if (len < 6)
        {
            throw new KSException(OPUIDesign.decryptString(""));
        }

        // The final byte is the pad count, which encrypt never sets above 16.
        if (decryptedData[len - 1] > 16)
        {
            throw new KSException(OPByteUtils.decryptString("") + decryptedData[len - 1]);
        }

        len = 0;
        for (int i = 0; i < 4; i++)
        {
            len = len << 8;
            len |= (int) (decryptedData[i] & 0x00ff);
        }

        if (len <= recvSeq) // the sequence number must increase
        {
            throw new KSException(OPUIDesign.decryptString(""));
        }
        recvSeq = len;

        // The payload length comes from decrypted bytes 4 and 5, so padding is left out by length
        // rather than stripped.
        int resultStartPosition = 4;
        len = (int) (decryptedData[resultStartPosition] & 0x00ff) << 8;
        len |= (int) (decryptedData[resultStartPosition + 1] & 0x00ff);

        if (resultStartPosition + 2 + len > decryptedData.length)
        {
            throw new KSException(OPUIDesign.decryptString(""));
        }

        byte[] resultValue = new byte[len];
        System.arraycopy(decryptedData, resultStartPosition + 2, resultValue, 0, len);

        return resultValue;
    }

    public byte[] decryptB64(String strEncData) throws KSException
    {
        byte[] encData = KSBase64.decode(strEncData);

        return decrypt(encData);
    }

    /**
     * A new KSHmacSha is built on each call, so no MAC state carries over between calls.
     */
    public byte[] getMac(byte[] key, byte[] data)
    {
        KSHmacSha mac = new KSHmacSha(key);

        mac.update(data);
        return mac.doFinal();
    }
}
