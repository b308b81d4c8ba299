/*
 * Verifies signatures on parsed TLV records by building a public key and then picking a
 * CipherDispatcher verify method from an algorithm code 1 to 6. verifyByAlgorithm gets key bytes,
 * key format and code from its caller and checks a DataRecord's trailer against its signature.
 * verifyResponse takes the key from the message itself, either the first certificate or raw key
 * bytes, and checks the response bytes against the payload. A code outside 1 to 6 that reaches
 * either switch raises StatusException.
 */
package com.priretec.onepass.fido.crypto;

import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.fido.tlv.DataRecord;
import com.priretec.onepass.fido.tlv.FidoRequestMessage;
import com.priretec.onepass.oms.model.TokenColumns;
import com.priretec.onepass.oms.storage.RawKeyHandle;

import java.security.PublicKey;

public class SignatureValidator {
    // XORs the characters from the end, alternating between two masks.
    public static String decodeString(String str) {
        char[] charArray = str.toCharArray();
        int length = charArray.length - 1;
        while (length >= 0) {
            int i = length - 1;
            // For "abc", indices 2 and 0 take 31 and index 1 takes 'e'; applying the method twice
            // restores the input, and an empty string comes back empty.
            charArray[length] = (char) (charArray[length] ^ 31);
            if (i < 0) {
                return new String(charArray);
            }
            charArray[i] = (char) (charArray[i] ^ 'e');
            length = i - 1;
        }
        return new String(charArray);
    }

    public static boolean verifyByAlgorithm(DataRecord dataRecord, byte[] keyData, short keyFormat, short algorithm) throws StatusException {
        byte[] variable =  dataRecord.getTrailer();
        byte[] signature =  dataRecord.getSignature();
        // The key is decoded before the switch, so an unsupported code is first handed to
        // decodePublicKey and reaches the default branch only if that call returns.
        PublicKey publicKeyFromCert =  CryptoUtil.decodePublicKey(keyData, keyFormat, algorithm);
        switch (algorithm) {
            case 1:
                // Example: code 1 sends trailer and signature to verifyHexSignature, which runs
                // the signature through RsaCodec.decodeSignature before RsaCodec.verify.
                return CipherDispatcher.verifyHexSignature(variable, signature, publicKeyFromCert);
            case 2:
                return CipherDispatcher.verifyRaw(variable, signature, publicKeyFromCert);
            case 3:
                return CipherDispatcher.verifyDirect(variable, signature, publicKeyFromCert);
            case 4:
                return CipherDispatcher.verifyEncodedDigest(variable, signature, publicKeyFromCert);
            case 5:
                return CipherDispatcher.verifyEncodedSignature(variable, signature, publicKeyFromCert);
            case 6:
                return CipherDispatcher.verifyPlain(variable, signature, publicKeyFromCert);
            default:
                throw new StatusException(RawKeyHandle.decodeLiteral(""));
        }
    }

    public static boolean verifyResponse(FidoRequestMessage fidoResponse) throws StatusException {
        byte[] publicKey;
        PublicKey publicKeyFromCert;
        if (fidoResponse.isExtended()) {
            byte[][] certs =  fidoResponse.getEntries();
            if (certs == null) {
                throw new StatusException();
            }
            // Only the first entry is read, so the array must hold at least one certificate; its
            // public key takes the place of the raw key bytes used in the other branch.
            publicKeyFromCert = CryptoUtil.parseCertificate(certs[0]).getPublicKey();
        } else {
            publicKey =  fidoResponse.getTrailer();
            short sq =  fidoResponse.getSequence();
            short pn =  fidoResponse.getDeviceType();
            // The sequence value serves as key format and the device type as algorithm, the same
            // value that selects the verify method below.
            publicKeyFromCert =  CryptoUtil.decodePublicKey(publicKey, sq, pn);
        }
        byte[] signedData =  fidoResponse.getResponse();
        byte[] signature =  fidoResponse.getPayload();
        // Same code-to-method table as verifyByAlgorithm; changing one without the other makes the
        // two paths verify the same code differently.
        switch ( fidoResponse.getDeviceType()) {
            case 1:
                return CipherDispatcher.verifyHexSignature(signedData, signature, publicKeyFromCert);
            case 2:
                return CipherDispatcher.verifyRaw(signedData, signature, publicKeyFromCert);
            case 3:
                return CipherDispatcher.verifyDirect(signedData, signature, publicKeyFromCert);
            case 4:
                return CipherDispatcher.verifyEncodedDigest(signedData, signature, publicKeyFromCert);
            case 5:
                return CipherDispatcher.verifyEncodedSignature(signedData, signature, publicKeyFromCert);
            case 6:
                return CipherDispatcher.verifyPlain(signedData, signature, publicKeyFromCert);
            default:
                throw new StatusException(TokenColumns.decode(""));
        }
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decode(String value) {
        return value;
    }
}
