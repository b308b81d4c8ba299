/*
 * Holds the fields of one authenticator assertion and writes them out as nested tag-length-value
 * data. encodeFields checks the fields, then writes an inner block tagged 0x3E04 that holds one
 * entry per field. encodeWithSignature wraps that block, together with a signature entry tagged
 * 0x2E06, in an outer block tagged 0x3E02. Setters only store references, and nothing is checked
 * until a length or encode method runs, so an incomplete object fails there with AuthException
 * before any bytes are written. isSameAs compares two assertions field by field, and toString
 * renders every field.
 */
package com.priretec.onepass.fido.uaf.auth.assertion;

import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCJwt;
import com.priretec.onepass.fido.uaf.util.FIDODebug;
import com.priretec.onepass.fido.uaf.util.TLVHelper;
import com.priretec.onepass.token.TokenCertificates;

import java.util.Arrays;

/**
 * An Assertion Scheme encoding class.
 */
public class AuthAssertion {

    /**
     * Authenticator Attestation ID
     */
    private byte[] AAID;

    /**
     * Bio Id of a User
     */
    private byte[] bioId;

    /**
     * Authenticator Version
     */
    private Short authenticatorVersion;

    /**
     * Authentication Mode
     */
    private Byte authenticationMode;

    /**
     * Signature Algorithm And Encoding
     */
    private Short signatureAlgAndEncoding;

    /**
     * Transaction Content Hash
     */
    private byte[] trContentHash;

    /**
     * Sign Count
     */
    private Integer signCounter;

    /**
     * Authenticator nonce
     */
    private byte[] authnrNonce;

    /**
     * Final challenge
     */
    private byte[] finalChallenge;

    /**
     * An identifier of the key.
     */
    private byte[] keyId;

    /**
     * Signature of the data
     */
    private byte[] signature;

    /**
     * The signed data.
     */
    private byte[] signedData;

    /**
     * Gets the length of the assertion content, i.e. the encoded fields and the signature TLV
     *
     * @return the length in bytes
     */
    private short getSignatureSectionLength() throws AuthException {
        // The first 4 bytes are for the tag and length that encodeFields puts in front of the
        // fixed fields, since its array is 4 bytes longer than getFixedFieldsLength reports. The
        // signature then adds its own 4-byte header plus its bytes, so a 64-byte signature gives
        // the fixed length plus 72.
        short dataLength = (short) (getFixedFieldsLength() + 4);
        // validateFields does not check the signature, so a missing one is caught here, and no
        // signed length or encoding can be produced without it.
        if (signature != null) {
            dataLength += (short) (signature.length + 4);
        } else {
            throw new AuthException(MetadataTOCJwt.decodeString(""));
        }
        return dataLength;
    }

    /**
     * Gets the length of fixed fields encoded in an assertion, excluding the
     * signature field.
     *
     * @return the length in bytes.
     */
    private short getFixedFieldsLength() throws AuthException {
        // Validation runs before any array length or mode value is read, so the nonce, final
        // challenge and key id lengths below and the unboxed mode comparisons cannot hit a null.
        validateFields();

        // Mode 1 must not carry a transaction content hash and mode 2 must have one; any other
        // mode value passes either way.
        if (authenticationMode == 1 && trContentHash != null) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }
        if (authenticationMode == 2 && trContentHash == null) {
            throw new AuthException(MetadataTOCJwt.decodeString(""));
        }

        // A missing hash counts as zero bytes of value, but its 4 header bytes are still added
        // below, because encodeFields always writes that entry.
        int trContentHashLength = trContentHash == null ? 0 : trContentHash.length;
        // The constant terms cover the fixed-size AAID and authenticator info entries and the tag
        // and length headers, and the final 8 is the counter entry: a 4-byte header plus a 4-byte
        // value. The sum is cast to short, so it is only correct while it stays at or below 32767.
        return (short) (
                30 + authnrNonce.length
                        + 4 + finalChallenge.length
                        + 4 + trContentHashLength
                        + 4 + keyId.length
                        + 8);
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it alter this assertion and
     * its later encodings.
     */
    public byte[] getKeyId() {
        return keyId;
    }

    /**
     * Gets the total length of an assertion
     *
     * @return the length in bytes
     */
    public short getTotalLength() throws AuthException {
        // Adds the 4-byte outer 0x3E02 header to the signature section. For a fixed length F and a
        // 64-byte signature, the total is F + 76, the same size encodeWithSignature allocates.
        return (short) (4 + getSignatureSectionLength());
    }

    public byte[] getSignedData() {
        // Returned exactly as given to setSignedData; neither encoder fills or reads this field.
        return signedData;
    }

    /**
     * Encodes the assertion, including its signature, as TLV data.
     *
     * @return a byte array of encoded data
     */
    public byte[] encodeWithSignature() throws AuthException {
        // Sizing runs every check, including the signature check, before the buffer is allocated,
        // and encodeFields repeats the field validation when it is called below.
        int dataLength = getSignatureSectionLength();
        int totalLength = 4 + dataLength;
        byte[] data = new byte[totalLength];

        int offset = 0;
        // Tag
        TLVHelper.writeShortAt((short) 0x3E02, data, offset);
        offset += 2;
        // Length
        TLVHelper.writeShortAt((short) dataLength, data, offset);
        offset += 2;

        // Required attributes
        byte[] fieldsData = encodeFields();
        // The whole inner block is copied byte for byte, with its own 0x3E04 header, so the signed
        // encoding embeds exactly what encodeFields returns.
        TLVHelper.copyBytesInto(fieldsData, data, offset);
        offset += fieldsData.length;


        // Tag
        TLVHelper.writeShortAt((short) 0x2E06, data, offset);
        offset += 2;
        // Length
        TLVHelper.writeShortAt((short) signature.length, data, offset);
        offset += 2;
        // Value
        TLVHelper.copyBytesInto(signature, data, offset);
        offset += signature.length;

        // Trace: 4 outer header bytes, then F + 4 bytes of fields, then 4 + s for the signature,
        // gives F + s + 12, which is 4 + dataLength. Any other total means encodeFields returned a
        // block of an unexpected size.
        if (offset != totalLength) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }

        return data;
    }

    public byte[] getBioId() {
        return bioId;
    }

    public byte[] getTrContentHash() {
        return trContentHash;
    }

    public void setSignedData(byte[] signedData) {
        this.signedData = signedData;
    }

    public byte[] getAAID() {
        return AAID;
    }

    public void setTrContentHash(byte[] trContentHash) {
        this.trContentHash = trContentHash;
    }

    public void setAAID(byte[] AAID) {
        this.AAID = AAID;
    }

    public void setBioId(byte[] bioId) {
        this.bioId = bioId;
    }

    public Short getSignatureAlgAndEncoding() {
        return signatureAlgAndEncoding;
    }

    public void setKeyId(byte[] keyId) {
        this.keyId = keyId;
    }

    /**
     * Checks every field that encodeFields dereferences, apart from the optional transaction hash,
     * and requires the AAID to be exactly 9 bytes, the size the fixed AAID entry assumes. bioId,
     * signature and signedData are not checked here.
     */
    private void validateFields() throws AuthException {
        if (AAID == null || AAID.length != 9) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }
        if (authenticatorVersion == null) {
            throw new AuthException(MetadataTOCJwt.decodeString(""));
        }
        if (authenticationMode == null) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }
        if (signatureAlgAndEncoding == null) {
            throw new AuthException(MetadataTOCJwt.decodeString(""));
        }
        if (authnrNonce == null) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }
        if (finalChallenge == null) {
            throw new AuthException(MetadataTOCJwt.decodeString(""));
        }
        if (keyId == null) {
            throw new AuthException(TokenCertificates.xorDecode(""));
        }
        if (signCounter == null) {
            throw new AuthException(MetadataTOCJwt.decodeString(""));
        }
    }

    public void setSignatureAlgAndEncoding(Short signatureAlgAndEncoding) {
        this.signatureAlgAndEncoding = signatureAlgAndEncoding;
    }

    public byte[] getAuthnrNonce() {
        return authnrNonce;
    }

    public void setFinalChallenge(byte[] finalChallenge) {
        this.finalChallenge = finalChallenge;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    /**
     * Returns false for null. Otherwise it compares every field except bioId and signedData, and
     * stops at the first mismatch.
     */
    public boolean isSameAs(AuthAssertion other) {
        if (other == null) {
            return false;
        }
        // The mode comparison goes through getAuthenticationMode, which unboxes, so if the other
        // assertion's mode was never set this throws NullPointerException instead of returning
        // false.
        return FIDODebug.areByteArraysEqual(AAID, other.getAAID()) &&
                FIDODebug.areBytesEqual(authenticationMode, Byte.valueOf(other.getAuthenticationMode())) &&
                FIDODebug.areShortsEqual(authenticatorVersion, other.getAuthenticatorVersion()) &&
                FIDODebug.areByteArraysEqual(authnrNonce, other.getAuthnrNonce()) &&
                FIDODebug.areByteArraysEqual(finalChallenge, other.getFinalChallenge()) &&
                FIDODebug.areByteArraysEqual(keyId, other.getKeyId()) &&
                FIDODebug.areByteArraysEqual(signature, other.getSignature()) &&
                FIDODebug.areShortsEqual(signatureAlgAndEncoding, other.getSignatureAlgAndEncoding()) &&
                FIDODebug.areIntegersEqual(signCounter, other.getSignCounter()) &&
                FIDODebug.areByteArraysEqual(trContentHash, other.getTrContentHash());
    }

    /**
     * Unboxes the stored Byte to a primitive, so calling this before setAuthenticationMode throws
     * NullPointerException.
     */
    public byte getAuthenticationMode() {
        return authenticationMode;
    }

    public Short getAuthenticatorVersion() {
        return authenticatorVersion;
    }

    public byte[] getFinalChallenge() {
        return finalChallenge;
    }

    public Integer getSignCounter() {
        return signCounter;
    }

    public void setAuthenticationMode(Byte authenticationMode) {
        this.authenticationMode = authenticationMode;
    }

    public void setAuthenticatorVersion(Short authenticatorVersion) {
        this.authenticatorVersion = authenticatorVersion;
    }

    public void setAuthnrNonce(byte[] authnrNonce) {
        this.authnrNonce = authnrNonce;
    }

    public void setSignCounter(Integer signCounter) {
        this.signCounter = signCounter;
    }

    /**
     * Encodes all assertion fields excluding the signature field.
     */
    public byte[] encodeFields() throws AuthException {
        // Getting the length first runs all validation before allocation. The array is 4 bytes
        // longer than that length to make room for the 0x3E04 tag and length header.
        int length = getFixedFieldsLength();
        byte[] data = new byte[4 + length];
        int offset = 0;

        // Tag
        TLVHelper.writeShortAt((short) 0x3E04, data, offset);
        offset += 2;
        // Length
        TLVHelper.writeShortAt((short) length, data, offset);
        offset += 2;

        // AAID
        // Tag
        TLVHelper.writeShortAt((short) 0x2E0B, data, offset);
        offset += 2;
        // Length
        TLVHelper.writeShortAt((short) AAID.length, data, offset);
        offset += 2;
        // Value
        TLVHelper.copyBytesInto(AAID, data, offset);
        offset += AAID.length;

        // Authenticator Info
        // Tag
        TLVHelper.writeShortAt((short) 0x2E0E, data, offset);
        offset += 2;
        // Length
        TLVHelper.writeShortAt((short) 5, data, offset);
        offset += 2;
        // Authenticator version
        TLVHelper.putShortLE(authenticatorVersion.shortValue(), data, offset);
        offset += 2;
        // Authenticator mode
        data[offset] = authenticationMode;
        offset += 1;
        // Signature algorithm and encoding
        TLVHelper.putShortLE(signatureAlgAndEncoding, data, offset);
        offset += 2;

        // Authenticator nonce
        // Tag
        TLVHelper.writeShortAt((short) 0x2E0F, data, offset);
        offset += 2;
        // Length
        TLVHelper.writeShortAt((short) authnrNonce.length, data, offset);
        offset += 2;
        // Value
        TLVHelper.copyBytesInto(authnrNonce, data, offset);
        offset += authnrNonce.length;

        // Final challenge
        // Tag
        TLVHelper.writeShortAt((short) 0x2E0A, data, offset);
        offset += 2;
        // Length
        TLVHelper.writeShortAt((short) finalChallenge.length, data, offset);
        offset += 2;
        // Value
        TLVHelper.copyBytesInto(finalChallenge, data, offset);
        offset += finalChallenge.length;

        // Transaction content hash
        // Tag
        TLVHelper.writeShortAt((short) 0x2E10, data, offset);
        offset += 2;
        // Length
        if (trContentHash == null) {
            TLVHelper.writeShortAt((short) 0, data, offset);
            offset += 2;
        } else {
            TLVHelper.writeShortAt((short) trContentHash.length, data, offset);
            offset += 2;
            // Value
            TLVHelper.copyBytesInto(trContentHash, data, offset);
            offset += trContentHash.length;
        }

        // Key id
        // Tag
        TLVHelper.writeShortAt((short) 0x2E09, data, offset);
        offset += 2;
        // Length
        TLVHelper.writeShortAt((short) keyId.length, data, offset);
        offset += 2;
        // Value
        TLVHelper.copyBytesInto(keyId, data, offset);
        offset += keyId.length;


        // Sign Counter
        // Tag
        TLVHelper.writeShortAt((short) 0x2E0D, data, offset);
        offset += 2;
        // Length
        TLVHelper.writeShortAt((short) 4, data, offset);
        offset += 2;
        // Value
        TLVHelper.writeIntLE(signCounter.intValue(), data, offset);
        offset += 4;
        // All attributes are encoded.

        if (offset != data.length) {
            throw new AuthException(MetadataTOCJwt.decodeString(""));
        }
        return data;
    }

    public byte[] getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        // Interleaves decoded labels with each field. Arrays go through Arrays.toString, which
        // prints "null" for unset arrays, and boxed fields append as "null", so unset fields alone
        // do not make it throw.
        return new StringBuilder()
                .append(MetadataTOCJwt.decodeString(""))
                .append(Arrays.toString(AAID))
                .append(TokenCertificates.xorDecode(""))
                .append(authenticatorVersion)
                .append(MetadataTOCJwt.decodeString(""))
                .append(authenticationMode)
                .append(TokenCertificates.xorDecode(""))
                .append(signatureAlgAndEncoding)
                .append(MetadataTOCJwt.decodeString(""))
                .append(Arrays.toString(authnrNonce))
                .append(TokenCertificates.xorDecode(""))
                .append(Arrays.toString(finalChallenge))
                .append(MetadataTOCJwt.decodeString(""))
                .append(Arrays.toString(trContentHash))
                .append(TokenCertificates.xorDecode(""))
                .append(Arrays.toString(keyId))
                .append(MetadataTOCJwt.decodeString(""))
                .append(signCounter)
                .append(TokenCertificates.xorDecode(""))
                .append(Arrays.toString(signature))
                .append(MetadataTOCJwt.decodeString(""))
                .append(Arrays.toString(signedData))
                .append(TokenCertificates.xorDecode(""))
                .toString();
    }
}
