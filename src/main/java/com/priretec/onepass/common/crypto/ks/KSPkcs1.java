package com.priretec.onepass.common.crypto.ks;

import javax.crypto.Cipher;

/** PKCS#1 v1.5 RSA operations. */
public class KSPkcs1 {

    /** RSAES-PKCS1-v1_5 encryption of {@code data} with {@code key}. */
    public byte[] RsaesPkcs1V15Encrypt(KSPkcs1PublicKey key, byte[] data) throws KSException {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key.toPublicKey());
            return cipher.doFinal(data);
        } catch (KSException e) {
            throw e;
        } catch (Exception e) {
            throw new KSException("PKCS1: " + e.getMessage());
        }
    }
}
