/*
 * Maps FIDO UAF algorithm and key-format codes onto JCA operations. Codes 3 and 4 mean RSA, 5 and
 * 6 mean secp256k1, and every other code means secp256r1 ECDSA, so codes outside 1 to 6 are
 * treated as P-256. Key pairs, signatures and public-key encodings all take a code, so a key made
 * with one code must be signed and decoded with the same code. Checked JCA exceptions, and in
 * several methods runtime ones too, are rethrown as StatusException with the cause's message.
 */
package com.priretec.onepass.fido.crypto;

import com.priretec.onepass.fido.core.crypto.PinTokenCipher;
import com.priretec.onepass.fido.protocol.StatusException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

/**
 * The authenticator's crypto with the FIDO UAF algorithm and key-format codes: signature
 * algorithms 1/2 (secp256r1 ECDSA-SHA256 raw/DER), 3/4 (RSASSA-PSS-SHA256 raw/DER), 5/6 (secp256k1
 * ECDSA-SHA256 raw/DER); public key formats 0x100/0x101 (ECC X9.62 raw/DER) and 0x102/0x103 (RSA
 * 2048 raw/DER). Errors are StatusExceptions.
 */
public final class CryptoUtil {

    private CryptoUtil() {
    }

    public static byte[] hash(byte[] data) throws StatusException {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new StatusException(String.valueOf(e.getMessage()));
        }
    }

    /** Fills data with random bytes; StatusException when no random source is available. */
    public static void fillRandom(byte[] data) throws StatusException {
        try {
            // Failures here surface as runtime exceptions, which is why this catch takes
            // RuntimeException instead of GeneralSecurityException.
            new SecureRandom().nextBytes(data);
        } catch (RuntimeException e) {
            throw new StatusException(String.valueOf(e.getMessage()));
        }
    }

    public static X509Certificate parseCertificate(byte[] der) throws StatusException {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(der));
        } catch (GeneralSecurityException e) {
            throw new StatusException(String.valueOf(e.getMessage()));
        }
    }

    /** Encrypts with the wrap-key cipher of the key handles. */
    public static byte[] encrypt(byte[] key, byte[] plainData) throws StatusException {
        // FidoAuthException extends StatusException, so wrap-key errors pass through unchanged.
        return PinTokenCipher.encrypt(key, plainData);
    }

    public static KeyPair generateKeyPair(short algorithm) throws StatusException {
        try {
            // RSA keys are always 2048 bits, which matches the 256-byte modulus of key format
            // 0x102.
            if (isRsa(algorithm)) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                return generator.generateKeyPair();
            }
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            // Algorithm 5 or 6 picks secp256k1, and any other non-RSA code picks secp256r1.
            generator.initialize(new ECGenParameterSpec(curve(algorithm)));
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new StatusException(String.valueOf(e.getMessage()));
        }
    }

    /** The private key from its PKCS#8 encoding. */
    public static PrivateKey loadPrivateKey(byte[] pkcs8, short algorithm) throws StatusException {
        try {
            // The algorithm must match the key's type, since an RSA factory cannot read an EC
            // PKCS#8 key.
            return KeyFactory.getInstance(isRsa(algorithm) ? "RSA" : "EC")
                    .generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new StatusException(String.valueOf(e.getMessage()));
        }
    }

    /** Signs with the algorithm; the raw ECDSA forms give r|s, 32 bytes each. */
    public static byte[] signData(PrivateKey privateKey, byte[] data, short algorithm) throws StatusException {
        try {
            Signature signature;
            if (isRsa(algorithm)) {
                signature = Signature.getInstance("RSASSA-PSS");
                // This uses PSS with SHA-256, MGF1-SHA256, a 32-byte salt and trailer 1, the same
                // parameters as CertificateUtil.
                signature.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
            } else {
                signature = Signature.getInstance("SHA256withECDSA");
            }
            signature.initSign(privateKey);
            signature.update(data);
            byte[] der = signature.sign();
            // Only codes 1 and 5 are converted to r|s; RSA signatures and codes 2 and 6 are
            // returned as the JCA made them.
            return !isRsa(algorithm) && isRaw(algorithm) ? derToRaw(der) : der;
        } catch (GeneralSecurityException e) {
            throw new StatusException(String.valueOf(e.getMessage()));
        }
    }

    /** The public key encoded in the given UAF format (the signature algorithm picks the curve). */
    public static byte[] encryptWithPublicKey(PublicKey publicKey, short signatureAlgorithm, short keyFormat)
            throws StatusException {
        switch (keyFormat) {
            // This is the X9.62 uncompressed point: 0x04, then X and Y each left-padded to 32
            // bytes, 65 bytes in all.
            case 0x100: {
                ECPoint w = ((ECPublicKey) publicKey).getW();
                byte[] out = new byte[65];
                out[0] = 4;
                copyUnsigned(w.getAffineX(), out, 1, 32);
                copyUnsigned(w.getAffineY(), out, 33, 32);
                return out;
            }
            case 0x102: {
                RSAPublicKey rsa = (RSAPublicKey) publicKey;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] modulus = new byte[256];
                copyUnsigned(rsa.getModulus(), modulus, 0, 256);
                out.write(modulus, 0, modulus.length);
                // The exponent keeps BigInteger's minimal form, so 65537 adds the three bytes 01
                // 00 01 and the result is 259 bytes.
                byte[] exponent = rsa.getPublicExponent().toByteArray();
                out.write(exponent, 0, exponent.length);
                return out.toByteArray();
            }
            case 0x101:
            case 0x103:
                // JCA public keys encode as X.509 SubjectPublicKeyInfo, which are the DER forms of
                // 0x101 and 0x103.
                return publicKey.getEncoded();
            default:
                throw new StatusException("unsupported public key format " + keyFormat);
        }
    }

    /** The public key from its UAF encoding. */
    public static PublicKey decodePublicKey(byte[] data, short keyFormat, short algorithm) throws StatusException {
        try {
            switch (keyFormat) {
                case 0x100: {
                    AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
                    parameters.init(new ECGenParameterSpec(curve(algorithm)));
                    ECParameterSpec spec = parameters.getParameterSpec(ECParameterSpec.class);
                    // The leading byte is skipped, and bytes 1 to 32 and 33 to 64 are read as
                    // unsigned X and Y on the curve chosen by the algorithm.
                    ECPoint point = new ECPoint(new BigInteger(1, Arrays.copyOfRange(data, 1, 33)),
                            new BigInteger(1, Arrays.copyOfRange(data, 33, 65)));
                    return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, spec));
                }
                case 0x102:
                    // Everything after the 256-byte modulus is the exponent, the inverse of the
                    // 0x102 encoding above.
                    return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                            new BigInteger(1, Arrays.copyOfRange(data, 0, 256)),
                            new BigInteger(1, Arrays.copyOfRange(data, 256, data.length))));
                case 0x101:
                    return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(data));
                case 0x103:
                    return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(data));
                default:
                    throw new StatusException("unsupported public key format " + keyFormat);
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new StatusException(String.valueOf(e.getMessage()));
        }
    }

    private static boolean isRsa(short algorithm) {
        return algorithm == 3 || algorithm == 4;
    }

    private static boolean isRaw(short algorithm) {
        return algorithm == 1 || algorithm == 3 || algorithm == 5;
    }

    private static String curve(short algorithm) {
        return algorithm == 5 || algorithm == 6 ? "secp256k1" : "secp256r1";
    }

    private static void copyUnsigned(BigInteger value, byte[] out, int offset, int length) {
        // Writes the value right-aligned in a field of length bytes, keeping only the low length
        // bytes. A 32-byte coordinate with its top bit set comes back as 33 bytes with a leading
        // sign byte 0x00, so start is 1 and that byte is dropped. A 31-byte value lands at
        // offset+1, leaving the zero already in the field.
        byte[] bytes = value.toByteArray();
        int start = Math.max(0, bytes.length - length);
        int count = bytes.length - start;
        System.arraycopy(bytes, start, out, offset + length - count, count);
    }

    // DER SEQUENCE { INTEGER r, INTEGER s } to r|s.
    private static byte[] derToRaw(byte[] der) throws StatusException {
        try {
            // Tag 0x30 is at index 0 and the sequence length at index 1; a long-form length (top
            // bit set) adds the count of following length bytes to skip.
            int pos = 2;
            if ((der[1] & 0x80) != 0) {
                pos += der[1] & 0x7f;
            }
            // For 30 44 02 20 r 02 20 s, pos is 2 and rLength is 32, so r is bytes 4 to 35; then
            // pos becomes 36 and s starts at 38. A 33-byte r with a leading 0x00 is trimmed by
            // copyUnsigned.
            int rLength = der[pos + 1];
            BigInteger r = new BigInteger(1, Arrays.copyOfRange(der, pos + 2, pos + 2 + rLength));
            pos += 2 + rLength;
            int sLength = der[pos + 1];
            BigInteger s = new BigInteger(1, Arrays.copyOfRange(der, pos + 2, pos + 2 + sLength));
            byte[] out = new byte[64];
            copyUnsigned(r, out, 0, 32);
            copyUnsigned(s, out, 32, 32);
            return out;
        } catch (RuntimeException e) {
            throw new StatusException(String.valueOf(e.getMessage()));
        }
    }
}
