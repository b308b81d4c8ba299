/*
 * Routes signature checks and signing to RsaCodec, CertificateUtil or EdDsaCodec. Each verify
 * method returns its helper's boolean; verifyHexSignature, verifyEncodedDigest and
 * verifyEncodedSignature first pass the signature through that helper's decodeSignature, while the
 * others hand it over as given. Each decrypt method calls a helper's sign with the private key,
 * and decryptAndEncode, decryptAndDecode and decryptBase64 then run the output through that
 * helper's encodeSignature. SignatureValidator picks among the verify methods by algorithm code.
 */
package com.priretec.onepass.fido.crypto;

import com.priretec.onepass.fido.protocol.StatusException;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Package-private, so only classes in this package, such as SignatureValidator, can call these
 * routes.
 */
class CipherDispatcher {
    public static boolean verifyHexSignature(byte[] message, byte[] signature, PublicKey publicKey) throws StatusException {
        byte[] verifyData = RsaCodec.decodeSignature(signature);
        return RsaCodec.verify(message, verifyData, publicKey);
    }

    public static boolean verifyRaw(byte[] message, byte[] signature, PublicKey publicKey) throws StatusException {
        return RsaCodec.verify(message, signature, publicKey);
    }

    public static boolean verifyEncodedDigest(byte[] message, byte[] signature, PublicKey publicKey) throws StatusException {
        byte[] verifyData = CertificateUtil.decodeSignature(signature);
        return CertificateUtil.verify(message, verifyData, publicKey);
    }

    public static boolean verifyPlain(byte[] message, byte[] signature, PublicKey publicKey) throws StatusException {
        return EdDsaCodec.verify(message, signature, publicKey);
    }

    public static boolean verifyDirect(byte[] message, byte[] signature, PublicKey publicKey) throws StatusException {
        return CertificateUtil.verify(message, signature, publicKey);
    }

    public static boolean verifyEncodedSignature(byte[] message, byte[] signature, PublicKey publicKey) throws StatusException {
        byte[] verifyData = EdDsaCodec.decodeSignature(signature);
        return EdDsaCodec.verify(message, verifyData, publicKey);
    }

    public static byte[] decryptOaep(byte[] data, PrivateKey privateKey) throws StatusException {
        // Returns the EdDsaCodec.sign output as is; decryptAndDecode makes the same call and adds
        // EdDsaCodec.encodeSignature on top.
        return EdDsaCodec.sign(data, privateKey);
    }

    public static byte[] decryptPkcs1(byte[] data, PrivateKey privateKey) throws StatusException {
        return RsaCodec.sign(data, privateKey);
    }

    public static byte[] decryptAndEncode(byte[] data, PrivateKey privateKey) throws StatusException {
        byte[] output = CertificateUtil.sign(data, privateKey);
        return CertificateUtil.encodeSignature(output);
    }

    public static byte[] decryptRaw(byte[] data, PrivateKey privateKey) throws StatusException {
        return CertificateUtil.sign(data, privateKey);
    }

    public static byte[] decryptAndDecode(byte[] data, PrivateKey privateKey) throws StatusException {
        byte[] output = EdDsaCodec.sign(data, privateKey);
        return EdDsaCodec.encodeSignature(output);
    }

    public static byte[] decryptBase64(byte[] data, PrivateKey privateKey) throws StatusException {
        byte[] output = RsaCodec.sign(data, privateKey);
        return RsaCodec.encodeSignature(output);
    }

    /**
     * Every method is static, so an instance carries no state.
     */
    public CipherDispatcher() {}
}
