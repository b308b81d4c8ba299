package com.priretec.onepass.fido.crypto;

import com.priretec.onepass.fido.protocol.StatusException;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Signature codec of UAF algorithms 5 and 6 (secp256k1 ECDSA with SHA-256, raw r|s or DER).
 */
final class EdDsaCodec {

    private EdDsaCodec() {
    }

    /** Raw r|s to the DER form verify takes. */
    static byte[] decodeSignature(byte[] raw) throws StatusException {
        return EcdsaSignatures.rawToDer(raw);
    }

    /** DER to raw r|s. */
    static byte[] encodeSignature(byte[] der) throws StatusException {
        return EcdsaSignatures.derToRaw(der);
    }

    static boolean verify(byte[] message, byte[] derSignature, PublicKey publicKey) throws StatusException {
        return EcdsaSignatures.verify(message, derSignature, publicKey);
    }

    static byte[] sign(byte[] data, PrivateKey privateKey) throws StatusException {
        return EcdsaSignatures.sign(data, privateKey);
    }
}
