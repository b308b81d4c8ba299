/*
 * Builds and parses PKCS#7-style structures as DER byte arrays. Signed data carries the content,
 * an optional certificate and an RSA signature. Enveloped data holds content encrypted with KSSeed
 * in CBC mode under a random 16-byte key, and that key is RSA-encrypted to a recipient
 * certificate. Each encoder returns one complete element, and its caller concatenates those
 * elements into a buffer and wraps them with a KSDer SEQUENCE or SET. The d-prefixed decoders walk
 * one array by offset, and each returns how far it advanced. Instance fields carry the content key
 * and IV from one step to the next, so they must be set before content is encrypted or decrypted,
 * and the RSA key used for decoding is static.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.context.struct.AcceptedAaidInfo;

public class KSPkcs7 {
    /**
     * Milliseconds spent decrypting the PKCS#8 key in the password-based EncodeSingedData; it
     * stays 0 until that method runs.
     */
    public long decrypt_end = 0L;
    /**
     * Static, so one key installed by setPrivateKey serves every instance; dEncryptedKey throws
     * while it is null.
     */
    private static KSPkcs1PrivateKey rsaPrivateKey;
    /**
     * Plaintext recovered by dEncryptedContent; dEncodeEnvelopedData returns this field.
     */
    public byte[] mDecrypted;
    /**
     * Non-zero makes SignedData embed the certificate as a [0] element; AddCert and OmitCert
     * toggle it, and it starts at 1.
     */
    int certIncluded = 1;
    public KSDer der = new KSDer();
    /**
     * The content key and IV are written by one step and read by a later one. When encoding,
     * EncryptedKey and ContentEncryptionAlgorithmIdentifier fill them before EncryptedContent.
     * When decoding, dEncryptedKey and dContentEncryptionAlgorithmIdentifier fill them before
     * dEncryptedContent.
     */
    private byte[] contentKey = null;
    private byte[] contentIv = null;
    /**
     * Filled from the PKCS#8 helper by the password-based EncodeSingedData; GetPrivateKeyInfo
     * throws until then.
     */
    KSPrivateKeyInfo privateKeyInfo;

    public byte[] Version() {

        return Version(1);
    }

    /**
     * Encodes a one-byte INTEGER as tag 0x02, length 0x01 and the value, so Version(0) gives 02 01
     * 00; only the low 8 bits of version are kept.
     */
    public byte[] Version(final int version) {
        final byte[] versionDer = new byte[3];

        versionDer[0] = 0x02;
        versionDer[1] = 0x01;
        versionDer[2] = (byte) version;

        return versionDer;
    }

    /**
     * The offset terms cancel, so this returns the byte count the INTEGER decoder reports; callers
     * add it to their cursor without checking the value.
     */
    public int dVersion(final byte[] source, final int offset) throws KSException {
        return offset + der.dINTEGER(source, offset).ret - offset;
    }

    /**
     * Same as the method above, but throws KSException when the decoded number is not version; the
     * envelope decoders pass 0.
     */
    public int dVersion(final byte[] source, final int offset, final int version) throws KSException {
        final KSDerType derType = der.dINTEGER(source, offset);

        if (derType.num != version) {
            throw new KSException(AcceptedAaidInfo.decodeString(""));
        }

        return offset + derType.ret - offset;
    }

    public void AddCert() {
        certIncluded = 1;
    }

    public void OmitCert() {
        certIncluded = 0;
    }

    /**
     * The order of these calls matters. RecipientInfos generates contentKey, and
     * EncryptedContentInfo first generates contentIv and then encrypts with both. Reordering them
     * would encrypt under a null key or one left from an earlier call.
     */
    public byte[] EnvelopedData(final byte[] plainContent, final byte[] cert) throws KSException {
        final byte[] version = Version(0);
        final byte[] recipientInfos = RecipientInfos(cert);
        final byte[] encryptedContentInfo = EncryptedContentInfo(plainContent);

        // The contents are version, recipient infos and encrypted content info placed back to
        // back, then wrapped in one SEQUENCE.
        final byte[] source = new byte[version.length + recipientInfos.length + encryptedContentInfo.length];

        int offset = 0;
        System.arraycopy(version, 0, source, offset, version.length);

        offset += version.length;

        System.arraycopy(recipientInfos, 0, source, offset, recipientInfos.length);

        offset += recipientInfos.length;

        System.arraycopy(encryptedContentInfo, 0, source, offset, encryptedContentInfo.length);

        return der.SEQUENCE(source);
    }

    /**
     * The SET wraps exactly one RecipientInfo, so only one recipient is encoded.
     */
    public byte[] RecipientInfos(final byte[] cert) throws KSException {
        return der.SET(RecipientInfo(cert));
    }

    public byte[] RecipientInfo(final byte[] cert) throws KSException {

        final byte[] version = Version(0);
        final byte[] issuerAndSerialNumber = IssuerAndSerialNumber(cert);
        // The algorithm identifier is copied as ready-made bytes from KSOid, and dRecipientInfo
        // matches those same bytes.
        final byte[] keyEncryptionAlgorithm = KSOid.RSAEncryption;
        // Also draws a fresh content key into contentKey as a side effect.
        final byte[] encryptedKey = EncryptedKey(cert);

        final byte[] source = new byte[version.length + issuerAndSerialNumber.length + keyEncryptionAlgorithm.length + encryptedKey.length];

        int offset = 0;

        System.arraycopy(version, 0, source, offset, version.length);

        offset += version.length;

        System.arraycopy(issuerAndSerialNumber, 0, source, offset, issuerAndSerialNumber.length);

        offset += issuerAndSerialNumber.length;

        System.arraycopy(keyEncryptionAlgorithm, 0, source, offset, keyEncryptionAlgorithm.length);

        offset += keyEncryptionAlgorithm.length;

        System.arraycopy(encryptedKey, 0, source, offset, encryptedKey.length);

        return der.SEQUENCE(source);
    }

    /**
     * Parses the certificate with KSX509Util and joins its issuer and serial-number DER into a
     * SEQUENCE; the decoder skips this element whole.
     */
    public byte[] IssuerAndSerialNumber(final byte[] cert) throws KSException {

        final KSX509Util x = new KSX509Util(cert);
        final byte[] issuer = x.getIssuerDer();
        final byte[] serialNumber = x.getSerialNumberDer();

        final byte[] source = new byte[issuer.length + serialNumber.length];
        int offset = 0;

        System.arraycopy(issuer, 0, source, offset, issuer.length);

        offset += issuer.length;

        System.arraycopy(serialNumber, 0, source, offset, serialNumber.length);

        return der.SEQUENCE(source);
    }

    public byte[] EncryptedKey(final byte[] cert) throws KSException {
        // Each envelope gets a new 16-byte random key, which overwrites any key this instance held
        // before.
        contentKey = new KSRand().getRandByte(16);

        final KSX509Util x = new KSX509Util(cert);

        final KSPkcs1PublicKey key = x.getPkcs1PublicKey();
        final KSPkcs1 p1 = new KSPkcs1();
        // The content key is encrypted with the certificate's RSA public key using PKCS#1 v1.5,
        // and the result is wrapped as an OCTET STRING.
        final byte[] encryptedKey = app.attrs.RsaesPkcs1V15Encrypt(key, contentKey);
        return der.OCTETSTRING(encryptedKey);
    }

    public byte[] EncryptedContentInfo(final byte[] plainContent) throws KSException {
        final byte[] oid = KSOid.pkcs7Data;
        // Must run before EncryptedContent, because it generates the contentIv that the encryption
        // reads.
        final byte[] keyEncryptionAlgorithm = ContentEncryptionAlgorithmIdentifier();
        final byte[] encryptedContent = EncryptedContent(plainContent);

        final byte[] source = new byte[oid.length + keyEncryptionAlgorithm.length + encryptedContent.length];

        int offset = 0;

        System.arraycopy(oid, 0, source, offset, oid.length);

        offset += oid.length;

        System.arraycopy(keyEncryptionAlgorithm, 0, source, offset, keyEncryptionAlgorithm.length);

        offset += keyEncryptionAlgorithm.length;

        System.arraycopy(encryptedContent, 0, source, offset, encryptedContent.length);

        return der.SEQUENCE(source);
    }

    public byte[] EncryptedContent(final byte[] plainContent) throws KSException {

        // Adds 1 to 16 bytes, each equal to the pad count. A 20-byte input gets 12 bytes of 0x0C,
        // for 32 bytes in all. A 32-byte input gets a full extra block of 0x10, and an empty input
        // becomes 16 bytes of 0x10.
        final int padLength = 16 - (plainContent.length % 16);
        final byte[] padContent = new byte[plainContent.length + padLength];
        System.arraycopy(plainContent, 0, padContent, 0, plainContent.length);
        int offset = plainContent.length;

        for (int i = offset; i < plainContent.length + padLength; i++) {
            padContent[i] = (byte) padLength;
        }

        final KSSeed sd = new KSSeed();
        // CBC encryption with the instance's contentIv and contentKey, so both must already be
        // set.
        final byte[] encryptedContent = sd.CBCEncrypt(padContent, contentIv, contentKey);

        // The ciphertext is tagged as context-specific element 0, which dEncryptedContent reads
        // back.
        return der.CONTEXTSPECIFIC0(encryptedContent, (byte) 0);
    }

    public byte[] ContentEncryptionAlgorithmIdentifier() {

        // The IV is random on every call and is written into the algorithm identifier as an OCTET
        // STRING, so the receiver can read it back.
        final byte[] oid = KSOid.pbeWithSHA1AndSEED;
        contentIv = new KSRand().getRandByte(16);
        final byte[] ContentIv = der.OCTETSTRING(contentIv);

        final byte[] source = new byte[oid.length + ContentIv.length];
        int offset = 0;

        System.arraycopy(oid, 0, source, offset, oid.length);

        offset += oid.length;

        System.arraycopy(ContentIv, 0, source, offset, ContentIv.length);

        return der.SEQUENCE(source);
    }

    /**
     * Wraps EnvelopedData in the outer ContentInfo: the enveloped-data OID followed by a [0]
     * element holding it. A null content or certificate throws before any key is generated.
     */
    public byte[] EncodeEnvelopedData(final byte[] plainContent, final byte[] cert) throws KSException {
        if (plainContent == null) {
            throw new KSException(KSHsm.decodeString(""));
        }
        if (cert == null) {
            throw new KSException(AcceptedAaidInfo.decodeString(""));
        }
        final byte[] pkcs7 = KSOid.pkcs7EnvelopedData;
        final byte[] envelopedData = EnvelopedData(plainContent, cert);

        final byte[] contentinfoContext = der.CONTEXTSPECIFIC(envelopedData, (byte) 0); // 0

        final byte[] source = new byte[pkcs7.length + contentinfoContext.length];
        int offset = 0;

        System.arraycopy(pkcs7, 0, source, offset, pkcs7.length);

        offset += pkcs7.length;

        System.arraycopy(contentinfoContext, 0, source, offset, contentinfoContext.length);

        return der.SEQUENCE(source);
    }

    /**
     * Builds a SEQUENCE of version 1, the digest algorithms, the content, an optional [0]
     * certificate and the signer infos; privateKeyInfo here holds the already decrypted key bytes.
     */
    public byte[] SignedData(final byte[] plainContent, final byte[] cert, final byte[] privateKeyInfo) throws KSException {
        final byte[] version = Version();
        final byte[] digestAlgorithms = DigestAlgorithmIdentifiers();
        final byte[] contentInfo = ContentInfo(plainContent);

        byte[] certs = null;
        int certsLength = 0;

        // certsLength stays 0 when the certificate is omitted, which both sizes the buffer and
        // skips the copy below.
        if (certIncluded != 0) {
            certs = der.CONTEXTSPECIFIC(cert, (byte) 0);
            certsLength = certs.length;
        }

        final byte[] signerInfos = SignerInfos(plainContent, cert, privateKeyInfo);
        final byte[] source = new byte[version.length + digestAlgorithms.length + contentInfo.length + certsLength + signerInfos.length];
        int offset = 0;

        System.arraycopy(version, 0, source, offset, version.length);

        offset += version.length;

        System.arraycopy(digestAlgorithms, 0, source, offset, digestAlgorithms.length);

        offset += digestAlgorithms.length;

        System.arraycopy(contentInfo, 0, source, offset, contentInfo.length);

        offset += contentInfo.length;

        if (certsLength != 0) { // 인증서가 포함이 되었바면
            System.arraycopy(certs, 0, source, offset, certs.length);
            offset += certsLength;
        }

        System.arraycopy(signerInfos, 0, source, offset, signerInfos.length);

        return der.SEQUENCE(source);
    }

    /**
     * Writes the SET header by hand, as tag 0x31 and the fixed length byte 0x0B, followed by the
     * digest OID bytes from KSOid.
     */
    public byte[] DigestAlgorithmIdentifiers() {

        final byte[] oidSha1 = KSOid.digestAlgorithmSha1; // DIGEST ALGORITHM

        final byte[] digestAlgIds = new byte[oidSha1.length + 2];
        int offset = 0;

        digestAlgIds[offset++] = 0x31;
        digestAlgIds[offset++] = 0x0B;

        System.arraycopy(oidSha1, 0, digestAlgIds, offset, oidSha1.length); // DIGEST
        // ALGORITHM

        return digestAlgIds;
    }

    /**
     * Puts the plaintext itself into the output as the data OID followed by [0] holding an OCTET
     * STRING, so the signed output carries the content.
     */
    public byte[] ContentInfo(final byte[] plainContent) {
        final byte[] oid = KSOid.pkcs7Data;
        final byte[] Content = der.OCTETSTRING(plainContent);
        final byte[] ContentContext = der.CONTEXTSPECIFIC(Content, (byte) 0); // 0

        final byte[] source = new byte[oid.length + ContentContext.length];
        int offset = 0;

        System.arraycopy(oid, 0, source, offset, oid.length);

        offset += oid.length;

        System.arraycopy(ContentContext, 0, source, offset, ContentContext.length);

        return der.SEQUENCE(source);
    }

    /**
     * Parses raw PKCS#1 key bytes into the static field, which replaces the key for all instances;
     * this must run before any envelope is decoded.
     */
    public void setPrivateKey(final byte[] privateKey) throws KSException {
        rsaPrivateKey = new KSPkcs1PrivateKey(privateKey);
    }

    /**
     * Checks the inputs, decrypts the PKCS#8 key with the password and records that time in
     * decrypt_end. It then keeps the key info for GetPrivateKeyInfo and signIdv, and signs with
     * the plain key.
     */
    public byte[] EncodeSingedData(final byte[] plainContent, final byte[] cert, final byte[] encryptedPrivateKeyInfo, final String password) throws KSException {

        byte[] privateKey;
        // getBytes runs before the null checks and uses the platform default charset, so a null
        // password throws here.
        final byte[] passwordByte = password.getBytes();

        if (plainContent == null) {
            throw new KSException(AcceptedAaidInfo.decodeString(""));
        }
        if (cert == null) {
            throw new KSException(KSHsm.decodeString(""));
        }
        if (encryptedPrivateKeyInfo == null) {
            throw new KSException(AcceptedAaidInfo.decodeString(""));
        }
        final KSPkcs8Util p8 = new KSPkcs8Util();
        final long s = System.currentTimeMillis();
        privateKey = p8.getDecryptedPrivateKey(encryptedPrivateKeyInfo, passwordByte);
        decrypt_end = System.currentTimeMillis() - s;

        privateKeyInfo = p8.getPrivateKeyInfo();

        return EncodeSingedData(plainContent, cert, privateKey);
    }

    /**
     * Wraps SignedData in the outer ContentInfo: the signed-data OID followed by a [0] element
     * containing it.
     */
    public byte[] EncodeSingedData(final byte[] plainContent, final byte[] cert, final byte[] plainPrivateKey) throws KSException {
        final byte[] pkcs7 = KSOid.pkcs7SignedData;
        final byte[] signedData = SignedData(plainContent, cert, plainPrivateKey);
        final byte[] contentinfoContext = der.CONTEXTSPECIFIC(signedData, (byte) 0); // 0

        final byte[] source = new byte[pkcs7.length + contentinfoContext.length];
        int offset = 0;

        System.arraycopy(pkcs7, 0, source, offset, pkcs7.length);

        offset += pkcs7.length;

        System.arraycopy(contentinfoContext, 0, source, offset, contentinfoContext.length);

        return der.SEQUENCE(source);
    }

    /**
     * Decodes an envelope in the layout EncodeEnvelopedData writes and returns the plaintext. The
     * outer SEQUENCE header is skipped, the enveloped-data OID must match and the context tag must
     * be 0.
     */
    public byte[] dEncodeEnvelopedData(final byte[] encryptedContent) throws KSException {
        int off = der.dSEQUENCE(encryptedContent, 0).ret;

        off += dContentType(encryptedContent, off);

        final KSDerType contentinfoContext = der.dCONTEXTSPECIFIC(encryptedContent, off);
        if (contentinfoContext.spec != 0) {
            throw new KSException(AcceptedAaidInfo.decodeString(""));
        }

        // Parsing continues at the inner SEQUENCE, so ret from the context decoder covers only its
        // tag and length here.
        off += contentinfoContext.ret;

        dEnvelopedData(encryptedContent, off);

        return mDecrypted;
    }

    /**
     * Returns the OID's length when the bytes at offset equal it and throws otherwise; the offset
     * terms cancel.
     */
    public int dContentType(final byte[] source, final int offset) throws KSException {
        final byte[] pkcs7OID = KSOid.pkcs7EnvelopedData;

        if (der.byteCompare(source, offset, pkcs7OID, 0, pkcs7OID.length) == 0) {
            return pkcs7OID.length + offset - offset;
        } else {
            throw new KSException(AcceptedAaidInfo.decodeString(""));
        }
    }

    /**
     * Consumes the SEQUENCE header, version 0, the recipient infos and the encrypted content info
     * in that order. The recipient must come first because it recovers the contentKey that
     * decryption needs.
     */
    public int dEnvelopedData(final byte[] source, final int offset) throws KSException {
        int off = offset;

        off += der.dSEQUENCE(source, off).ret;

        off += dVersion(source, off, 0);

        off += dRecipientInfos(source, off);

        off += dEncryptedContentInfo(source, off);

        return off - offset;
    }

    /**
     * Reads a single RecipientInfo; any further entries in the SET are not visited.
     */
    public int dRecipientInfos(final byte[] source, final int offset) throws KSException {
        int off = offset; // the start offset

        off += der.dSET(source, off).ret;

        off += dRecipientInfo(source, off);

        return off - offset;
    }

    public int dRecipientInfo(final byte[] source, final int offset) throws KSException {
        int off = offset;

        off += der.dSEQUENCE(source, off).ret;

        off += dVersion(source, off, 0);

        off += dIssuerAndSerialNumber(source, off);

        final byte[] alg = KSOid.RSAEncryption;

        // The algorithm bytes must equal the same KSOid constant the encoder writes.
        if (der.byteCompare(source, off, alg, 0, alg.length) == 0) {
            off += alg.length;
        } else {
            throw new KSException(KSHsm.decodeString(""));
        }

        off += dEncryptedKey(source, off);

        return off - offset;
    }

    public int dIssuerAndSerialNumber(final byte[] source, final int offset) throws KSException {
        int off = offset;

        final KSDerType issuerAndSerialNumber = der.dSEQUENCE(source, off);
        // Skips the whole element, header plus content length, without reading its fields.
        off += issuerAndSerialNumber.ret + issuerAndSerialNumber.len;

        return off - offset;
    }

    public int dEncryptedContentInfo(final byte[] source, final int offset) throws KSException {
        int off = offset;
        off += der.dSEQUENCE(source, off).ret;

        final byte[] pkcs7Data = KSOid.pkcs7Data;
        if (der.byteCompare(source, off, pkcs7Data, 0, pkcs7Data.length) == 0) {
            off += pkcs7Data.length;
        } else {
            throw new KSException(AcceptedAaidInfo.decodeString(""));
        }

        off += dContentEncryptionAlgorithmIdentifier(source, off);

        off += dEncryptedContent(source, off);

        return off - offset;
    }

    public int dContentEncryptionAlgorithmIdentifier(final byte[] source, final int offset) throws KSException {
        int off = offset; // the start position offset

        off += der.dSEQUENCE(source, off).ret;

        final byte[] oid = KSOid.pbeWithSHA1AndSEED;
        if (der.byteCompare(source, off, oid, 0, oid.length) == 0) {
            off += oid.length;
        } else {
            throw new KSException(KSHsm.decodeString(""));
        }

        // The IV is copied out of the decoder's result into contentIv for dEncryptedContent.
        final KSDerType sv = der.dOCTETSTRING(source, off);
        off += sv.ret;
        contentIv = new byte[sv.len];
        System.arraycopy(sv.dest, 0, contentIv, 0, sv.len);

        return off - offset;
    }

    public int dEncryptedContent(final byte[] encryptedContent, final int offset) throws KSException {
        int off = offset;

        // Here ret covers only the [0] tag and length, so the ciphertext is copied for dest.len
        // bytes from the advanced cursor; the returned count includes only that header.
        final KSDerType dest = der.dCONTEXTSPECIFIC(encryptedContent, off);
        off += dest.ret;

        final KSSeed sd = new KSSeed();
        final byte[] encrypted = new byte[dest.len];
        System.arraycopy(encryptedContent, off, encrypted, 0, dest.len);
        // Needs contentKey from dEncryptedKey and contentIv from
        // dContentEncryptionAlgorithmIdentifier.
        final byte[] decryptedContent = sd.CBCDecrypt(encrypted, contentIv, contentKey);

        // The last byte gives the pad count: a 32-byte result ending in 0x0C loses 12 bytes and
        // keeps 20. A value above 16 throws.
        final int padLen = (int) (decryptedContent[decryptedContent.length - 1] & 0xff);
        if (padLen <= 16) {
            mDecrypted = new byte[decryptedContent.length - padLen];
            System.arraycopy(decryptedContent, 0, mDecrypted, 0, decryptedContent.length - padLen);

        } else {
            throw new KSException(KSHsm.decodeString(""));
        }

        return off - offset;
    }

    public int dEncryptedKey(final byte[] source, final int offset) throws KSException {
        int off = offset;

        final KSDerType dest = der.dOCTETSTRING(source, off);

        off += dest.ret;

        // Decoding needs the static key installed by setPrivateKey; without it this throws before
        // any RSA work.
        if (rsaPrivateKey == null) {
            throw new KSException(KSHsm.decodeString(""));
        }

        final KSPkcs1 p1 = new KSPkcs1();
        // Recovers the content key with the static RSA private key and overwrites contentKey for
        // dEncryptedContent.
        contentKey = app.attrs.RsaesPkcs1V15Decrypt(rsaPrivateKey, dest.dest);

        return off - offset;
    }

    /**
     * Returns the INTEGER's value, whereas dVersion returns its encoded length.
     */
    public int getVersion(final byte[] source, final int offset) throws KSException {
        return der.dINTEGER(source, offset).num;
    }

    /**
     * Signs the bytes passed as d with the RSA key parsed from privateKeyInfo using PKCS#1 v1.5,
     * and wraps the result in an OCTET STRING; SignerInfo passes the plain content.
     */
    public byte[] EncryptedDigest(final byte[] d, final byte[] privateKeyInfo) throws KSException {
        final KSPkcs1PrivateKey pk = new KSPkcs1PrivateKey(privateKeyInfo);
        final KSPkcs1 p1 = new KSPkcs1();
        final byte[] encryptedDigest = app.attrs.RsassaPkcs1V15Sign(pk, d);
        return der.OCTETSTRING(encryptedDigest);
    }

    public byte[] SignerInfos(final byte[] plainContent, final byte[] cert, final byte[] privateKeyInfo) throws KSException {
        final byte[] signerInfo = SignerInfo(plainContent, cert, privateKeyInfo);
        return der.SET(signerInfo);
    }

    /**
     * Concatenates version 1, issuer and serial, the digest and signature algorithm identifiers,
     * and the signature into one SEQUENCE; the certificate is parsed again here.
     */
    public byte[] SignerInfo(final byte[] plainContent, final byte[] cert, final byte[] privateKeyInfo) throws KSException {
        final byte[] version = Version();
        final byte[] issuerAndSerialNumber = IssuerAndSerialNumber(cert);
        final byte[] digestAlgorithm = KSOid.digestAlgorithmSha1;
        final byte[] digestEncryptionAlgorithm = KSOid.RSAEncryption;

        final byte[] encryptedDigest = EncryptedDigest(plainContent, privateKeyInfo);

        final byte[] source = new byte[version.length + issuerAndSerialNumber.length + digestAlgorithm.length + digestEncryptionAlgorithm.length + encryptedDigest.length];
        int offset = 0;

        System.arraycopy(version, 0, source, offset, version.length);

        offset += version.length;

        System.arraycopy(issuerAndSerialNumber, 0, source, offset, issuerAndSerialNumber.length);

        offset += issuerAndSerialNumber.length;

        System.arraycopy(digestAlgorithm, 0, source, offset, digestAlgorithm.length);

        offset += digestAlgorithm.length;

        System.arraycopy(digestEncryptionAlgorithm, 0, source, offset, digestEncryptionAlgorithm.length);

        offset += digestEncryptionAlgorithm.length;

        System.arraycopy(encryptedDigest, 0, source, offset, encryptedDigest.length);

        return der.SEQUENCE(source);
    }

    /**
     * Throws until the password-based EncodeSingedData has run on this instance.
     */
    public KSPrivateKeyInfo GetPrivateKeyInfo() throws KSException {
        if (privateKeyInfo == null) {
            throw new KSException(KSHsm.decodeString(""));
        }
        return privateKeyInfo;
    }

}
