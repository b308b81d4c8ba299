/*
 * Signs and verifies with SHA256withECDSA on DER signatures, and converts between that DER
 * SEQUENCE of two INTEGERs and the fixed 64-byte r|s form. rawToDer and derToRaw are inverses for
 * values that fit 32 bytes, so a raw signature must pass through rawToDer before verify. Failures
 * come back as StatusException carrying the cause's message.
 */
package com.priretec.onepass.fido.crypto;

import com.priretec.onepass.fido.protocol.StatusException;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERSequence;

/**
 * ECDSA with SHA-256 for the UAF signature codecs: signatures are DER as the JCA makes them, and
 * the raw form is r|s with 32 bytes each.
 */
final class EcdsaSignatures {

    private EcdsaSignatures() {
    }

    static byte[] sign(byte[] data, PrivateKey privateKey) throws StatusException {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(privateKey);
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new StatusException(String.valueOf(e.getMessage()));
        }
    }

    static boolean verify(byte[] message, byte[] derSignature, PublicKey publicKey) throws StatusException {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initVerify(publicKey);
            signature.update(message);
            return signature.verify(derSignature);
        } catch (GeneralSecurityException e) {
            throw new StatusException(String.valueOf(e.getMessage()));
        }
    }

    /** r|s to DER. */
    static byte[] rawToDer(byte[] raw) throws StatusException {
        // r|s is only defined as exactly 64 bytes, so any other length, and null, is refused.
        if (raw == null || raw.length != 64) {
            throw new StatusException("raw ECDSA signature is not 64 bytes");
        }
        ASN1EncodableVector vector = new ASN1EncodableVector();
        // The halves are read as unsigned, so ASN1Integer adds a 0x00 byte where the top bit is
        // set and DER keeps them positive.
        vector.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(raw, 0, 32))));
        vector.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(raw, 32, 64))));
        try {
            return new DERSequence(vector).getEncoded();
        } catch (java.io.IOException e) {
            throw new StatusException(String.valueOf(e.getMessage()));
        }
    }

    /** DER to r|s. */
    static byte[] derToRaw(byte[] der) throws StatusException {
        try {
            // Malformed or non-sequence input raises a runtime exception here, which the catch
            // turns into a StatusException.
            ASN1Sequence sequence = ASN1Sequence.getInstance(der);
            byte[] out = new byte[64];
            copy(ASN1Integer.getInstance(sequence.getObjectAt(0)).getPositiveValue(), out, 0);
            copy(ASN1Integer.getInstance(sequence.getObjectAt(1)).getPositiveValue(), out, 32);
            return out;
        } catch (RuntimeException e) {
            throw new StatusException(String.valueOf(e.getMessage()));
        }
    }

    private static void copy(BigInteger value, byte[] out, int offset) {
        // Right-aligns the value in 32 bytes: the extra sign byte of a 33-byte value is dropped,
        // and a shorter value keeps the leading zeros of the new array.
        byte[] bytes = value.toByteArray();
        int start = Math.max(0, bytes.length - 32);
        int count = bytes.length - start;
        System.arraycopy(bytes, start, out, offset + 32 - count, count);
    }
}
