package com.priretec.onepass.common.crypto.ks;

/**
 * PKCS#8 PrivateKeyInfo: SEQUENCE { version, privateKeyAlgorithm, privateKey OCTET STRING,
 * attributes [0] IMPLICIT SET OF Attribute OPTIONAL }.
 *
 * <p>Korean NPKI keys carry the identity-check random number (KISA id-randomNum,
 * {@link KSOid#randomNum}) as an attribute whose value is a BIT STRING; {@link #getRandom()}
 * returns it.
 */
public class KSPrivateKeyInfo {

    private final KSDer der = new KSDer();

    /** The whole PrivateKeyInfo DER. */
    private byte[] encoded;
    /** Contents of the privateKey OCTET STRING (PKCS#1 RSAPrivateKey for RSA keys). */
    private byte[] privateKey;
    /** The id-randomNum attribute value (BIT STRING contents without unused-bits octet). */
    private byte[] random;

    public KSPrivateKeyInfo() {
    }

    public KSPrivateKeyInfo(byte[] data) throws KSException {
        encoded = data;
        int off = der.dSEQUENCE(data, 0).ret;
        off += der.dINTEGER(data, off).ret;
        KSDerType alg = der.dSEQUENCE(data, off);
        off += alg.ret + alg.len;
        KSDerType key = der.dOCTETSTRING(data, off);
        privateKey = key.dest;
        off += key.ret;
        if (off < data.length && (data[off] & 0xFF) == 0xA0) {
            KSDerType attrs = der.dCONTEXTSPECIFIC(data, off);
            readAttributes(attrs.dest);
        }
    }

    private void readAttributes(byte[] attrs) throws KSException {
        int off = 0;
        while (off < attrs.length) {
            KSDerType seq = der.dSEQUENCE(attrs, off);
            int inner = off + seq.ret;
            KSDerType oid = der.dOBJECTIDENTIFIER(attrs, inner);
            String type = oidToString(oid.dest);
            if (KSOid.randomNum.equals(type)) {
                int valOff = inner + oid.ret;
                valOff += der.dSET(attrs, valOff).ret;
                KSDerType bits = der.dBITSTRING(attrs, valOff);
                random = new byte[Math.max(0, bits.dest.length - 1)];
                System.arraycopy(bits.dest, 1, random, 0, random.length);
            }
            off += seq.ret + seq.len;
        }
    }

    private static String oidToString(byte[] c) {
        if (c == null || c.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int first = c[0] & 0xFF;
        sb.append(Math.min(first / 40, 2)).append('.').append(first - 40 * Math.min(first / 40, 2));
        long v = 0;
        for (int i = 1; i < c.length; i++) {
            v = (v << 7) | (c[i] & 0x7F);
            if ((c[i] & 0x80) == 0) {
                sb.append('.').append(v);
                v = 0;
            }
        }
        return sb.toString();
    }

    /**
     * Encodes an RSA PrivateKeyInfo (version 0, rsaEncryption) around a PKCS#1 private key.
     * {@code pubKey} is not part of a PrivateKeyInfo; it is accepted for the caller's signature
     * and not encoded.
     */
    public byte[] EncodePrivateKeyInfo(byte[] priKey, byte[] pubKey) {
        byte[] version = der.INTEGER(0);
        byte[] alg = KSOid.RSAEncryption;
        byte[] key = der.OCTETSTRING(priKey);
        byte[] body = new byte[version.length + alg.length + key.length];
        System.arraycopy(version, 0, body, 0, version.length);
        System.arraycopy(alg, 0, body, version.length, alg.length);
        System.arraycopy(key, 0, body, version.length + alg.length, key.length);
        encoded = der.SEQUENCE(body);
        privateKey = priKey;
        return encoded;
    }

    public byte[] getEncoded() {
        return encoded;
    }

    /** The private key proper (contents of the privateKey OCTET STRING). */
    public byte[] getDerPrivateKey() {
        return privateKey;
    }

    /** The id-randomNum attribute, or null when the key has none. */
    public byte[] getRandom() {
        return random;
    }
}
