package com.priretec.onepass.common.crypto.ks;

/** Decrypts an EncryptedPrivateKeyInfo with {@link KSPkcs8} and keeps the result. */
public class KSPkcs8Util {

    /** The last decrypted key. */
    public KSPrivateKeyInfo decryptedKey;

    /**
     * Decrypts {@code encrypted} (EncryptedPrivateKeyInfo DER) with {@code password}.
     *
     * @return the private key proper (PKCS#1 for RSA keys), or null when decryption gave nothing
     */
    public byte[] getDecryptedPrivateKey(byte[] encrypted, byte[] password) throws KSException {
        decryptedKey = new KSPkcs8().dEncryptedPrivateKeyInfo(encrypted, password);
        return decryptedKey == null ? null : decryptedKey.getDerPrivateKey();
    }

    public byte[] getDecryptedPrivateKey(byte[] encrypted, String password) throws KSException {
        return getDecryptedPrivateKey(encrypted, password == null ? null : password.getBytes());
    }

    public KSPrivateKeyInfo getPrivateKeyInfo() {
        return decryptedKey;
    }
}
