/*
 * Adds file-reading and text-encoding entry points over KSPkcs7. The sign methods take a
 * certificate and an encrypted private key as bytes or file paths and call the password-based
 * EncodeSingedData, and the Hex and B64 variants return lowercase hex or Base64 text. Envelope
 * methods call EncodeEnvelopedData. The verify methods call dEncodeEnvelopedData, which relies on
 * the static private key that a key-loading constructor decrypts and installs, guarded by a static
 * initialized flag. signIdv instead emits a length-prefixed record of the content plus a message
 * built by KSIdv.
 */
package com.priretec.onepass.common.crypto.ks;

public class KSPkcs7Util extends KSPkcs7 {

    /**
     * Directory fragment read from a system property and inserted between path and the key file
     * name in the two-argument constructor; if the property is unset, StringBuilder appends
     * "null".
     */
    static final String baseDirectory = System.getProperty(KSCertificateManager.decodeString(""));
    static final String signCertFileName = "signCert.der";
    static final String signPrivateKeyFileName = "signPri.key";
    /**
     * Static and shared by all instances: once a constructor installs a key, later key-loading
     * constructors return at once and keep the first key, even for another path or password.
     */
    static boolean initialized = false;

    public KSPkcs7Util() {
    }

    /**
     * Reads the encrypted PKCS#8 file at path, decrypts it with password and installs the result
     * through setPrivateKey for envelope decoding; a null result throws.
     */
    public KSPkcs7Util(final String certPri, final String path, final String password) throws KSException {

        if (initialized == true) {
            return;
        }
        final byte[] privateKeyInfo = KSUtil.readFile(path);
        final KSPkcs8Util p8 = new KSPkcs8Util();
        final byte[] privateKey = p8.getDecryptedPrivateKey(privateKeyInfo, password);
        if (privateKey == null) {
            throw new KSException(KSCertificateManager.decodeString(""));
        }
        setPrivateKey(privateKey);
        initialized = true;
    }

    public KSPkcs7Util(final String path, final String password) throws KSException {

        if (initialized == true) {
            return;
        }

        // Plain string concatenation, with no separator inserted here.
        final String signPrivateKeyFilePath = new StringBuilder().append(path).append(baseDirectory).append(signPrivateKeyFileName).toString();

        final byte[] privateKeyInfo = KSUtil.readFile(signPrivateKeyFilePath);

        final KSPkcs8Util p8 = new KSPkcs8Util();
        final byte[] privateKey = p8.getDecryptedPrivateKey(privateKeyInfo, password);
        if (privateKey == null) {
            throw new KSException(KSCertificateManager.decodeString(""));
        }
        setPrivateKey(privateKey);

        initialized = true;
    }

    /**
     * The key is decrypted with password by EncodeSingedData on each call; signing does not use
     * the static key from the constructors.
     */
    public byte[] sign(final byte[] plainText, final byte[] cert, final byte[] privateKeyInfo, final String password) throws KSException {
        return EncodeSingedData(plainText, cert, privateKeyInfo, password);
    }

    public byte[] sign(final byte[] plainText, final String certPath, final String privateKeyInfoPath, final String password) throws KSException {
        final byte[] cert = KSUtil.readFile(certPath);
        final byte[] privateKeyInfo = KSUtil.readFile(privateKeyInfoPath);

        return EncodeSingedData(plainText, cert, privateKeyInfo, password);
    }

    public String signHex(final byte[] plainText, final byte[] cert, final byte[] privateKeyInfo, final String password) throws KSException {
        final byte[] signed = sign(plainText, cert, privateKeyInfo, password);
        return KSHex.encodeLower(signed);
    }

    public String signHex(final byte[] plainText, final String certPath, final String privateKeyInfoPath, final String password) throws KSException {
        final byte[] signed = sign(plainText, certPath, privateKeyInfoPath, password);
        return KSHex.encodeLower(signed);
    }

    public byte[] sign(final byte[] plainText, final String path, final String password) throws KSException {
        // Both file paths join path, a string from KSCertificateManager.decodeString and the fixed
        // file name.
        final String signCertFilePath = new StringBuilder().append(path).append(KSCertificateManager.decodeString("")).append(signCertFileName).toString();
        final String signPrivateKeyFilePath = new StringBuilder().append(path).append(KSCertificateManager.decodeString("")).append(signPrivateKeyFileName).toString();

        final byte[] cert = KSUtil.readFile(signCertFilePath);
        final byte[] privateKeyInfo = KSUtil.readFile(signPrivateKeyFilePath);

        return EncodeSingedData(plainText, cert, privateKeyInfo, password);
    }

    public String signHex(final byte[] plainText, final String path, final String password) throws KSException {
        return KSHex.encodeLower(sign(plainText, path, password));
    }

    public byte[] signIdv(final byte[] plainText, final byte[] cert, final byte[] privateKeyInfo, final String password, final String idvMessage) throws KSException {
        final KSIdv p7Idv = new KSIdv();
        // Reads the inherited privateKeyInfo field rather than the argument. Only the
        // password-based EncodeSingedData fills that field, so a sign call on this instance must
        // come first.
        final byte[] oidBytes = p7Idv.getIdvMsg(cert, super.privateKeyInfo, idvMessage);

        // The layout is 0x01, the plaintext length as two big-endian bytes, the plaintext, the IDV
        // length as two bytes, then the IDV bytes. A 300-byte plaintext gets length bytes 0x01
        // 0x2C, and a length above 65535 keeps only its low 16 bits.
        final byte[] out = new byte[1 + 2 + plainText.length + 2 + oidBytes.length];

        int cnt = 0;
        out[cnt++] = 0x01;
        out[cnt++] = (byte) ((plainText.length >>> 8) & 0xFF);
        out[cnt++] = (byte) ((plainText.length) & 0xFF);
        System.arraycopy(plainText, 0, out, cnt, plainText.length);
        cnt += plainText.length;
        out[cnt++] = (byte) ((oidBytes.length >>> 8) & 0xFF);
        out[cnt++] = (byte) ((oidBytes.length) & 0xFF);
        System.arraycopy(oidBytes, 0, out, cnt, oidBytes.length);
        return out;
    }

    public byte[] signIdv(final byte[] plainText, final String path, final String password) throws KSException {
        // Passes a null IDV message through to getIdvMsg.
        return signIdv(plainText, path, password, null);
    }

    public byte[] signIdv(final byte[] plainText, final String path, final String password, final String idvMessage) throws KSException {
        final String signCertFilePath = new StringBuilder().append(path).append(KSCertificateManager.decodeString("")).append(signCertFileName).toString();
        final String signPrivateKeyFilePath = new StringBuilder().append(path).append(KSCertificateManager.decodeString("")).append(signPrivateKeyFileName).toString();

        final byte[] cert = KSUtil.readFile(signCertFilePath);
        final byte[] privateKeyInfo = KSUtil.readFile(signPrivateKeyFilePath);

        return signIdv(plainText, cert, privateKeyInfo, password, idvMessage);
    }

    public byte[] envelope(final byte[] plainText, final byte[] cert) throws KSException {
        return EncodeEnvelopedData(plainText, cert);

    }

    /**
     * Null input throws; otherwise decoding uses the static key a constructor installed.
     */
    public byte[] envelopeVerify(final byte[] encryptedPdf) throws KSException {
        if (encryptedPdf == null) {
            throw new KSException(KSCertificateManager.decodeString(""));
        }

        return dEncodeEnvelopedData(encryptedPdf);
    }

    public String envelopeHex(final byte[] plainText, final byte[] cert) throws KSException {
        return KSHex.encodeLower(EncodeEnvelopedData(plainText, cert));
    }

    public byte[] envelopeHexVerify(final String encryptedPdfHex) throws KSException {
        // The hex text is turned into bytes before the envelope is decoded.
        return envelopeVerify(KSHex.decode(encryptedPdfHex));
    }

    public byte[] envelopeHexVerify(final byte[] encryptedPdfHex) throws KSException {
        return envelopeVerify(KSHex.decode(encryptedPdfHex));
    }

    public String signB64(final byte[] plainText, final byte[] cert, final byte[] privateKeyInfo, final String password) throws KSException {
        final byte[] signed = sign(plainText, cert, privateKeyInfo, password);
        // The Base64 bytes become a String in the platform default charset.
        return new String(KSBase64.encode(signed));
    }

    public String signB64(final byte[] plainText, final String certPath, final String privateKeyInfoPath, final String password) throws KSException {
        final byte[] signed = sign(plainText, certPath, privateKeyInfoPath, password);
        return new String(KSBase64.encode(signed));
    }

    public String signB64(final byte[] plainText, final String path, final String password) throws KSException {
        return new String(KSBase64.encode(sign(plainText, path, password)));
    }

    public String envelopeB64(final byte[] plainText, final byte[] cert) throws KSException {
        return new String(KSBase64.encode(EncodeEnvelopedData(plainText, cert)));
    }

}
