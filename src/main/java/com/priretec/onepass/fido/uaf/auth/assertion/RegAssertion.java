/*
 * Holds the fields of a registration assertion and serializes them into nested tag-length-value
 * bytes. Setters fill the fields, and encode() builds the output. It sizes the whole buffer from
 * the length helpers, writes the registration-data block from encodeRegistrationData(), then
 * writes either the full or the basic attestation block, as attestationBasicFull selects. Each
 * block is allocated from its own computed length, so the length helpers and the encoders must
 * agree field for field, and encode() throws if the written bytes do not fill its buffer exactly.
 * matches() compares two instances field by field.
 */
package com.priretec.onepass.fido.uaf.auth.assertion;

import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCPayload;
import com.priretec.onepass.fido.uaf.util.FIDODebug;
import com.priretec.onepass.fido.uaf.util.TLVHelper;
import com.priretec.onepass.struct.InfoNotice;

import java.util.Arrays;

public class RegAssertion {

    /**
     * Selects the attestation block: true gives the full form, with the signature plus one entry
     * per certificate under tag 15879; false gives the basic form, with the signature only under
     * tag 15880.
     */
    private boolean attestationBasicFull;

    /**
     * Must be exactly 9 bytes: checkRequiredFields rejects any other length, and
     * getAssertionBodyLength counts it as a fixed 9.
     */
    private byte[] AAID;
    /**
     * These fields are boxed so an unset value stays null and checkRequiredFields can reject it
     * before any encoding starts.
     */
    private Short authenticatorVersion;
    private Byte  authenticationMode;
    private Short signatureAlgAndEncoding;
    private Short publicKeyAlgAndEncoding;
    private byte[] finalChallenge;
    private byte[] keyId;
    private Integer signCounter;
    private Integer regCounter;
    private byte[] publicKey;
    private byte[] signature;

    /**
     * Each entry becomes its own tag-length-value entry after the signature in the full
     * attestation; an empty array yields a full attestation holding only the signature.
     */
    private byte[][] certificates;

    private byte[] kRD;

    private byte[] bioId;

    /**
     * Returns the registration-data payload size without its own 4-byte header: six 4-byte entry
     * headers plus 9 for AAID, 7 for authenticator info and 8 for counters give 48, plus the three
     * variable arrays. For example, a 32-byte challenge, 32-byte keyId and 65-byte public key give
     * 48 + 129 = 177. It validates the required fields first, so a missing field raises
     * AuthException before any length is read.
     */
    private short getAssertionBodyLength() throws AuthException {
        checkRequiredFields();

        short length;
        length = 4; // 2-byte AAID Tag, 2-byte length
        length += 9; // AAID is 9 bytes
        length += 4; // 2-byte authenticator info Tag, 2-byte length
        length += 7; // version, mode, signature and public key algorithms
        length += 4; // 2-byte Final Challenge Tag, 2-byte length
        length += finalChallenge.length;
        length += 4; // 2-byte KeyID Tag, 2-byte length
        length += keyId.length;
        length += 4; // 2-byte Counters Tag, 2-byte length
        length += 8; // signCounter, regCounter
        length += 4; // 2-byte PublicKey Tag, 2-byte length
        length += publicKey.length;

        return length;
    }

    /**
     * Returns the full attestation payload without its outer header: 4 plus the signature length,
     * then 4 plus the length of each certificate. A 72-byte signature and certificates of 500 and
     * 600 bytes give 76 + 504 + 604 = 1184. A null signature, a null certificate array or a null
     * entry raises AuthException, which also protects encodeFullAttestation because it calls this
     * first.
     */
    private short getFullAttestationLength() throws AuthException {
        short displacement = 4; // Signature tag, length

        if (signature == null) {
            throw new AuthException(MetadataTOCPayload.decode(""));
        }
        if (certificates == null) {
            throw new AuthException(InfoNotice.decode(""));
        }

        displacement += signature.length;
        for(int i = 0; i < certificates.length; i++) {
            displacement += 4; // tag, length
            if (certificates[i] == null) {
                throw new AuthException(MetadataTOCPayload.decode(""));
            }
            displacement += certificates[i].length;
        }

        return displacement;
    }

    /**
     * The basic payload is the signature entry alone, 4 plus its length, so a 72-byte signature
     * gives 76; a null signature raises AuthException.
     */
    private short getBasicAttestationLength() throws AuthException {
        short displacement = 4; // Signature tag, length

        if (signature == null) {
            throw new AuthException(InfoNotice.decode(""));
        }
        displacement += signature.length;

        return displacement;
    }

    /**
     * Content length of the outer assertion: the registration-data header and body plus the
     * attestation header and payload. With the example values and basic attestation this is 4 +
     * 177 + 76 + 4 = 261.
     */
    private short getAssertionLength() throws AuthException {
        short length = 0;

        length += 4; // registration data TLV header
        length += getAssertionBodyLength();

        if (attestationBasicFull) {
            length += getFullAttestationLength();
        } else {
            length += getBasicAttestationLength();
        }
        length += 4; // attestation TLV header

        return length;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    /**
     * Returns the same tag values that encodeFullAttestation and encodeBasicAttestation write, so
     * a caller can identify the attestation block without encoding.
     */
    public short getAttestationTag() {
        if (isAttestationBasicFull()) {
            return 15879;
        } else {
            return 15880;
        }
    }

    /**
     * Adds the outer 4-byte header to getAssertionLength, giving the length of the array encode
     * returns; 261 in the example becomes 265.
     */
    public short getTotalLength() throws AuthException {
        short length = 0;
        length += 4; // TLV Header length;
        length += this.getAssertionLength();

        return length;
    }

    public void setAAID(byte[] val) {
        this.AAID = val;
    }
    public byte[] getKRD() { return this.kRD; }
    public byte[] getBioId() { return this.bioId; }
    public byte[] getKeyId() {
        return keyId;
    }
    public void setKeyId(byte[] keyID) {
        keyId = keyID;
    }
    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Enforces the preconditions for encoding registration data: AAID is present and 9 bytes long,
     * and every other body field is non-null. Signature and certificates are checked in the
     * attestation length methods instead, because which of them is needed depends on
     * attestationBasicFull.
     */
    private void checkRequiredFields() throws AuthException {
        if(AAID == null || AAID.length != 9) {
            throw new AuthException(MetadataTOCPayload.decode(""));
        }
        if(authenticatorVersion == null) {
            throw new AuthException(InfoNotice.decode(""));
        }
        if(authenticationMode == null) {
            throw new AuthException(MetadataTOCPayload.decode(""));
        }
        if(signatureAlgAndEncoding == null) {
            throw new AuthException(InfoNotice.decode(""));
        }
        if(publicKeyAlgAndEncoding == null) {
            throw new AuthException(MetadataTOCPayload.decode(""));
        }
        if(finalChallenge == null) {
            throw new AuthException(InfoNotice.decode(""));
        }
        if(keyId == null) {
            throw new AuthException(MetadataTOCPayload.decode(""));
        }
        if(signCounter == null) {
            throw new AuthException(InfoNotice.decode(""));
        }
        if(regCounter == null) {
            throw new AuthException(MetadataTOCPayload.decode(""));
        }
        if(publicKey == null) {
            throw new AuthException(InfoNotice.decode(""));
        }
    }

    public Short getPublicKeyAlgAndEncoding() {
        return this.publicKeyAlgAndEncoding;
    }

    public Integer getSignCounter() { return this.signCounter; }

    public byte[] getFinalChallenge() {
        return this.finalChallenge;
    }

    public void setAuthenticatorVersion(Short version) {
        this.authenticatorVersion= version;
    }

    public Short getSignatureAlgAndEncoding() {
        return this.signatureAlgAndEncoding;
    }

    public void setSignature(byte[] bytes) {
        this.signature = bytes;
    }

    public void setFinalChallenge(byte[] challenge) {
        this.finalChallenge = challenge;
    }

    public void setSignCounter(Integer counter) {
        this.signCounter= counter;
    }

    public void setSignatureAlgAndEncoding(Short algAndEncoding) {
        this.signatureAlgAndEncoding = algAndEncoding;
    }

    public byte[] getSignature() {
        return this.signature;
    }

    public void setKRD(byte[] krd) {
        this.kRD = krd;
    }

    /**
     * Builds the full attestation block: the outer tag and payload length, then the signature
     * entry at offset 4, then one entry per certificate in array order.
     */
    public byte[] encodeFullAttestation() throws AuthException {
        byte[] ret;

        short attContentLen = getFullAttestationLength();
        // Adds 4 for the outer tag and length, which the payload length does not include.
        ret = new byte[attContentLen + 4];
        TLVHelper.writeShortLE((short) 15879, ret , 0);
        TLVHelper.writeShortAt(attContentLen, ret, 2);

        TLVHelper.writeShortLE((short) 11782, ret, 4);
        TLVHelper.writeShortAt((short)signature.length, ret, 6);
        TLVHelper.copyBytesInto(signature, ret, 8);

        // The cursor starts after the signature entry (8 + signature length) and advances by each
        // certificate's length plus its 4-byte header. It ends exactly at the buffer end because
        // getFullAttestationLength counted the same pieces.
        int cursor = 8 + signature.length;

        for(int i = 0; i < certificates.length; i++) {
            TLVHelper.writeShortLE((short) 11781, ret, cursor);
            TLVHelper.writeShortAt((short)certificates[i].length, ret, cursor + 2);
            TLVHelper.copyBytesInto(certificates[i], ret, cursor + 4);
            cursor += certificates[i].length + 4;
        }

        return ret;
    }

    /**
     * Returns false for null, and true only when every compared field is equal and both use the
     * same attestation form. The FIDODebug helpers compare the boxed and array fields, and
     * certificates are compared as a two-dimensional array. kRD and bioId take no part in the
     * comparison.
     */
    public boolean matches(RegAssertion other) {
        if(other == null) { return false; }
        if(! FIDODebug.areByteArraysEqual(AAID, other.getAAID())) { return false; }
        if( ! FIDODebug.areShortsEqual(authenticatorVersion, other.getAuthenticatorVersion())) { return false; }
        if( ! FIDODebug.areBytesEqual(authenticationMode, other.getAuthenticationMode())) { return false; }
        if(! FIDODebug.areShortsEqual(signatureAlgAndEncoding, other.getSignatureAlgAndEncoding())) { return false; }
        if(! FIDODebug.areShortsEqual(publicKeyAlgAndEncoding, other.getPublicKeyAlgAndEncoding())) { return false; }
        if(! FIDODebug.areByteArraysEqual(finalChallenge, other.getFinalChallenge())) { return false; }
        if(! FIDODebug.areByteArraysEqual(keyId, other.getKeyId())) { return false; }
        if(! FIDODebug.areIntegersEqual(signCounter, other.getSignCounter())) { return false; }
        if(! FIDODebug.areIntegersEqual(regCounter, other.getRegCounter())) { return false; }
        if(! FIDODebug.areByteArraysEqual(publicKey, other.getPublicKey())) { return false; }
        if(isAttestationBasicFull() != other.isAttestationBasicFull()) { return false; }
        if(! FIDODebug.areByteArraysEqual(signature, other.getSignature())) {return false; }
        if(! FIDODebug.areByteArrays2DEqual(certificates, other.getCertificates())) {return false; }

        return true;
    }

    public Byte getAuthenticationMode() { return  this.authenticationMode; }

    public Short getAuthenticatorVersion() { return this.authenticatorVersion; }

    public byte[][] getCertificates() {
        return this.certificates;
    }

    public Integer getRegCounter() {
        return this.regCounter;
    }

    public boolean isAttestationBasicFull() {
        return this.attestationBasicFull;
    }

    public void setAttestationBasicFull(boolean full) {
        this.attestationBasicFull = full;
    }

    public void setAuthenticationMode(Byte mode) {
        this.authenticationMode = mode;
    }

    public void setCertificates(byte[][] certificates) {
        this.certificates = certificates;
    }

    public void setPublicKeyAlgAndEncoding(Short algAndEncoding) {
        this.publicKeyAlgAndEncoding = algAndEncoding;
    }

    public void setRegCounter(Integer counter) {
        this.regCounter = counter;
    }

    public void setBioId(byte[] bioId) { this.bioId = bioId; }

    /**
     * Allocates the outer buffer from getAssertionLength, so the required-field and attestation
     * checks run before any byte is written. The registration-data block goes at offset 4 and the
     * chosen attestation block directly after it.
     */
    public byte[] encode() throws AuthException {
        byte[] regAssertionBytes;

        short contentLen = getAssertionLength();
        regAssertionBytes = new byte[contentLen + 4]; // 2-byte tag, 2-byte length
        TLVHelper.writeShortLE((short) 15873, regAssertionBytes, 0);
        TLVHelper.writeShortAt(contentLen, regAssertionBytes, 2);

        byte[] regAssertionTags = encodeRegistrationData();
        TLVHelper.copyBytesInto(regAssertionTags, regAssertionBytes, 4);
        int cursor = 4 + regAssertionTags.length;

        byte[] attestationTags;
        if (isAttestationBasicFull()) {
            attestationTags = this.encodeFullAttestation();
        } else {
            attestationTags = this.encodeBasicAttestation();
        }
        TLVHelper.copyBytesInto(attestationTags, regAssertionBytes, cursor);
        cursor += attestationTags.length;

        // Catches any drift between the length helpers and the encoders. If a size is added to an
        // encoder but not to the matching length method, the blocks no longer fill the buffer
        // exactly and AuthException is raised instead of returning a short buffer.
        if(cursor != regAssertionBytes.length) {
            throw new AuthException(InfoNotice.decode(""));
        }

        return regAssertionBytes;
    }

    /**
     * Writes the registration-data entries in a fixed order: AAID, authenticator info, final
     * challenge, keyId, counters and public key, each with its tag and length. The buffer is sized
     * by getAssertionBodyLength, which also validates the fields, so a missing field never reaches
     * the writes below.
     */
    public byte[] encodeRegistrationData() throws AuthException {
        byte[] registrationData;

        short registrationDataCapacity = this.getAssertionBodyLength();
        registrationData = new byte[registrationDataCapacity + 4]; // 2 byte tag, 2 byte size
        TLVHelper.writeShortLE((short) 15875, registrationData, 0);
        TLVHelper.writeShortAt(registrationDataCapacity, registrationData, 2);
        // Offset of the next write, starting just past the block's own tag and length.
        int cursor = 4;

        // RegAssertion Tags
        TLVHelper.writeShortLE((short) 11787, registrationData, cursor);
        cursor += 2;
        TLVHelper.writeShortAt((short) AAID.length, registrationData, cursor);
        cursor += 2;
        TLVHelper.copyBytesInto(AAID, registrationData, cursor);
        cursor += AAID.length;

        // Authenticator info
        TLVHelper.writeShortLE((short) 11790, registrationData, cursor);
        cursor += 2;
        // The length 7 covers version (2 bytes), mode (1), signature algorithm (2) and public key
        // algorithm (2).
        TLVHelper.writeShortAt((short)7, registrationData, cursor);
        cursor += 2;
        TLVHelper.putShortLE(authenticatorVersion, registrationData, cursor);
        cursor += 2;
        // The mode is a single byte, so the post-increment moves the cursor by one.
        registrationData[cursor++] = authenticationMode;
        TLVHelper.putShortLE(signatureAlgAndEncoding, registrationData, cursor);
        cursor += 2;
        TLVHelper.putShortLE(publicKeyAlgAndEncoding, registrationData, cursor);
        cursor += 2;

        TLVHelper.writeShortLE((short) 11786, registrationData, cursor);
        cursor += 2;
        TLVHelper.writeShortAt((short)finalChallenge.length, registrationData, cursor);
        cursor += 2;
        TLVHelper.copyBytesInto(finalChallenge, registrationData, cursor);
        cursor += finalChallenge.length;

        TLVHelper.writeShortLE((short) 11785, registrationData, cursor);
        cursor += 2;
        TLVHelper.writeShortAt((short)keyId.length, registrationData, cursor);
        cursor += 2;
        TLVHelper.copyBytesInto(keyId, registrationData, cursor);
        cursor += keyId.length;

        TLVHelper.writeShortLE((short) 11789, registrationData, cursor);
        cursor += 2;
        // The length 8 covers the two 4-byte counters, signCounter first and regCounter second.
        TLVHelper.writeShortAt((short)8, registrationData, cursor);
        cursor += 2;
        TLVHelper.writeIntLE(this.signCounter, registrationData, cursor);
        cursor += Integer.BYTES;
        TLVHelper.writeIntLE(this.regCounter, registrationData, cursor);
        cursor += Integer.BYTES;

        TLVHelper.writeShortLE((short) 11788, registrationData, cursor);
        cursor += 2;
        TLVHelper.writeShortAt((short)publicKey.length, registrationData, cursor);
        cursor += 2;
        // The cursor does not advance after this copy because the public key is the last entry and
        // fills the buffer to its end.
        TLVHelper.copyBytesInto(publicKey, registrationData, cursor);

        return registrationData;
    }

    public byte[] getAAID() {
        return this.AAID;
    }

    /**
     * The basic attestation is the outer tag and length followed by the signature entry alone; a
     * 72-byte signature yields an 80-byte result.
     */
    public byte[] encodeBasicAttestation() throws AuthException {
        byte[] attestation;

        short attContentLen = getBasicAttestationLength();
        attestation = new byte[attContentLen + 4];
        TLVHelper.writeShortLE((short) 15880, attestation, 0);
        TLVHelper.writeShortAt(attContentLen, attestation, 2);

        TLVHelper.writeShortLE((short) 11782, attestation, 4);
        TLVHelper.writeShortAt((short)signature.length, attestation, 6);
        TLVHelper.copyBytesInto(signature, attestation, 8);

        return attestation;
    }

    @Override
    public String toString() {
        // Concatenates each field's value, with arrays formatted by Arrays.toString, between text
        // pieces returned by the decode calls.
        return MetadataTOCPayload.decode("") +
                Arrays.toString(AAID) +
                InfoNotice.decode("") + authenticatorVersion +
                MetadataTOCPayload.decode("") + authenticationMode +
                InfoNotice.decode("") + signatureAlgAndEncoding +
                MetadataTOCPayload.decode("") + publicKeyAlgAndEncoding +
                InfoNotice.decode("") + Arrays.toString(finalChallenge) +
                MetadataTOCPayload.decode("") + Arrays.toString(keyId) +
                InfoNotice.decode("") + signCounter +
                MetadataTOCPayload.decode("") + regCounter +
                InfoNotice.decode("") + Arrays.toString(publicKey) +
                MetadataTOCPayload.decode("") + attestationBasicFull +
                InfoNotice.decode("") + Arrays.toString(signature) +
                MetadataTOCPayload.decode("") + Arrays.toString(certificates) +
                InfoNotice.decode("") + Arrays.toString(kRD) +
                MetadataTOCPayload.decode("");
    }
}
