package com.priretec.onepass.common.crypto.ks;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * An RSA public key decoded from PKCS#1 RSAPublicKey DER (SEQUENCE { modulus, publicExponent }).
 * A SubjectPublicKeyInfo is accepted too and unwrapped.
 */
public class KSPkcs1PublicKey {

    public byte[] modulus;
    public byte[] publicExponent;
    /** Size of the modulus INTEGER contents in 32-bit words (rounded up). */
    public int nWordSize;

    public KSPkcs1PublicKey(byte[] key) throws KSException {
        KSDer der = new KSDer();
        if (key == null) {
            throw new KSException("PKCS1: no key");
        }
        int off = der.dSEQUENCE(key, 0).ret;
        if (off < key.length && (key[off] & 0xFF) == 0x30) {
            // SubjectPublicKeyInfo: skip the AlgorithmIdentifier, open the BIT STRING
            KSDerType alg = der.dSEQUENCE(key, off);
            KSDerType bits = der.dBITSTRING(key, off + alg.ret + alg.len);
            byte[] inner = new byte[bits.dest.length - 1];
            System.arraycopy(bits.dest, 1, inner, 0, inner.length);
            key = inner;
            off = der.dSEQUENCE(key, 0).ret;
        }
        KSDerType n = der.dINTEGER(key, off);
        KSDerType e = der.dINTEGER(key, off + n.ret);
        modulus = n.dest;
        publicExponent = e.dest;
        nWordSize = (modulus.length + 3) / 4;
    }

    public PublicKey toPublicKey() throws KSException {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(new BigInteger(1, modulus), new BigInteger(1, publicExponent)));
        } catch (Exception ex) {
            throw new KSException("PKCS1: " + ex.getMessage());
        }
    }
}
