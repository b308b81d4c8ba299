/*
 * Builds the binary form of a request as nested tag-length-value elements, each written as a
 * two-byte tag, a two-byte length and the value. Callers fill the fields through setters and then
 * call encode. It wraps an authentication-data element and a body element inside one outer
 * element. The body is either a single payload element or a payload followed by one element per
 * entry, depending on the extended flag. The length helpers run validateFields and null checks
 * first, so a missing field raises StatusException before any buffer is written.
 */
package com.priretec.onepass.fido.tlv;

import com.priretec.onepass.fido.codec.ValueComparator;
import com.priretec.onepass.fido.bytes.ByteUtil;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.fido.client.asm.protocol.AuthenticateIn;
import com.priretec.onepass.oms.bioserver.context.RequestServiceContext;

import java.util.Arrays;

/**
 * Holds its fields as nullable wrappers and arrays so that an unset value can be detected; setters
 * and getters assign and return the given references directly.
 */
public class FidoRequestMessage {
    /**
     * Chooses the body form: true gives the payload plus one element per entry under tag 15879,
     * and false gives the payload alone under tag 15880.
     */
    private boolean extended;

    private byte[] payload;

    /**
     * Used only in the extended form; computeMultiLength rejects a null array or a null element.
     */
    private byte[][] entries;

    /**
     * Must be exactly nine bytes: validateFields rejects any other length, and computeHeaderLength
     * relies on that fixed size.
     */
    private byte[] handle;

    /**
     * version, status, deviceType and sequence are packed into one seven-byte block of two, one,
     * two and two bytes.
     */
    private Short version;

    private Byte status;

    private Short deviceType;

    private Short sequence;

    private byte[] signature;

    private byte[] publicKey;

    /**
     * sessionId and sessionTimeout form one eight-byte block, four bytes each.
     */
    private Integer sessionId;

    private Integer sessionTimeout;

    private byte[] trailer;

    /**
     * Never encoded or compared by sameAs; it is only stored, returned and printed by toString.
     */
    private byte[] response;

    /**
     * Adds the authentication-data value length plus its four-byte header to the body value length
     * plus its own header, giving the outer element's value length. For example, signature 64,
     * publicKey 65, trailer 10 and a simple payload of 20 give 187 + 4 + 24 + 4 = 219.
     */
    private short computeTotalLength() throws StatusException {
        short bodyLength = (short)(computeHeaderLength() + 4);
        int suffix = extended ? computeMultiLength() : computeSimpleLength();
        suffix += 4;
        bodyLength = (short)(bodyLength + (short)suffix);
        return bodyLength;
    }

    /**
     * Computes the value length of the extended body: the payload element plus one header and
     * value per entry, summed in an int and narrowed to the two-byte length field. A payload of 20
     * with entries of 3 and 5 bytes gives 24 + 7 + 9 = 40. Throws StatusException if payload,
     * entries or any entry is null.
     */
    private short computeMultiLength() throws StatusException {
        if (this.payload == null)
            throw new StatusException(AuthenticateIn.decodeString(""));
        if (this.entries == null)
            throw new StatusException(RequestServiceContext.decodeString(""));
        int lengthAccumulator = this.payload.length + 4;
        for (int i = 0; i < this.entries.length; i++) {
            lengthAccumulator += 4;
            if (this.entries[i] == null)
                throw new StatusException(AuthenticateIn.decodeString(""));
            lengthAccumulator += this.entries[i].length;
        }
        return (short)lengthAccumulator;
    }

    /**
     * Runs validateFields first, so every fixed-size field is known to be present and the handle
     * is nine bytes before any length is summed.
     */
    private short computeHeaderLength() throws StatusException {
        validateFields();
        // fixed parts: handle (4 + 9), version block (4 + 7), session block (4 + 8) and the headers of the three variable tags
        return (short)(this.signature.length + 32 + this.publicKey.length + 16 + this.trailer.length);
    }

    /**
     * Computes the value length of the simple body, which is the payload plus its tag and length
     * header; throws StatusException if payload is null.
     */
    private short computeSimpleLength() throws StatusException {
        if (this.payload == null)
            throw new StatusException(RequestServiceContext.decodeString(""));
        return (short)(this.payload.length + 4);
    }

    /**
     * Matches the tag that encodeSubMessages or encodeSimpleBody writes first, so the result
     * follows the current value of extended.
     */
    public short getMessageType() {
        return (short) (isExtended() ? 15879 : 15880);
    }

    /**
     * Gives the full size of the array that encode returns: the outer value length plus its
     * four-byte tag and length, so 219 in the example above gives 223.
     */
    public short getEncodedLength() throws StatusException {
        return (short)(computeTotalLength() + 4);
    }

    public byte[] getPayload() {
        return this.payload;
    }

    /**
     * Writes the authentication-data element, tag 15875, with its children in a fixed order:
     * handle, the seven-byte version block, signature, publicKey, the eight-byte session block and
     * trailer. The buffer is sized from computeHeaderLength, which also validates, so every write
     * below lands inside it. The cursor advances by each child's value length plus four.
     */
    public byte[] encodeAuthData() throws StatusException {
        short headerLength = computeHeaderLength();
        byte[] result = new byte[headerLength + 4];
        ByteUtil.writeShortAt((short) 15875, result, 0);
        ByteUtil.writeShortAt(headerLength, result, 2);
        ByteUtil.writeShortAt((short) 11787, result, 4);
        ByteUtil.writeShortAt((short) this.handle.length, result, 6);
        ByteUtil.copyInto(this.handle, result, 8);
        // With the nine-byte handle that validateFields requires, the version block starts at
        // offset 17.
        int cursor = this.handle.length + 8;
        ByteUtil.writeShortAt((short) 11790, result, cursor);
        ByteUtil.writeShortAt((short) 7, result, cursor + 2);
        ByteUtil.writeShortAt(this.version.shortValue(), result, cursor + 4);
        result[cursor + 6] = this.status.byteValue();
        ByteUtil.writeShortAt(this.deviceType.shortValue(), result, cursor + 7);
        ByteUtil.writeShortAt(this.sequence.shortValue(), result, cursor + 9);
        // Skips the version block's four-byte header and seven-byte value.
        cursor += 11;
        ByteUtil.writeShortAt((short) 11786, result, cursor);
        ByteUtil.writeShortAt((short) this.signature.length, result, cursor + 2);
        ByteUtil.copyInto(this.signature, result, cursor + 4);
        cursor += this.signature.length + 4;
        ByteUtil.writeShortAt((short) 11785, result, cursor);
        ByteUtil.writeShortAt((short) this.publicKey.length, result, cursor + 2);
        ByteUtil.copyInto(this.publicKey, result, cursor + 4);
        cursor += this.publicKey.length + 4;
        // The session block and trailer are written from one cursor without advancing it: the two
        // ints go at +4 and +8, which assumes writeInt fills four bytes, then the trailer header
        // at +12 and its bytes at +16.
        ByteUtil.writeShortAt((short) 11789, result, cursor);
        ByteUtil.writeShortAt((short) 8, result, cursor + 2);
        ByteUtil.writeInt(this.sessionId.intValue(), result, cursor + 4);
        ByteUtil.writeInt(this.sessionTimeout.intValue(), result, cursor + 8);
        ByteUtil.writeShortAt((short) 11788, result, cursor + 12);
        ByteUtil.writeShortAt((short) this.trailer.length, result, cursor + 14);
        ByteUtil.copyInto(this.trailer, result, cursor + 16);
        return result;
    }

    /**
     * Checks the fields in order and throws StatusException on the first unset one; only the
     * handle has a length rule, so the other arrays may be any length, including empty.
     */
    private void validateFields() throws StatusException {
        if (this.handle == null || this.handle.length != 9)
            throw new StatusException(AuthenticateIn.decodeString(""));
        if (this.version == null)
            throw new StatusException(RequestServiceContext.decodeString(""));
        if (this.status == null)
            throw new StatusException(AuthenticateIn.decodeString(""));
        if (this.deviceType == null)
            throw new StatusException(RequestServiceContext.decodeString(""));
        if (this.sequence == null)
            throw new StatusException(AuthenticateIn.decodeString(""));
        if (this.signature == null)
            throw new StatusException(RequestServiceContext.decodeString(""));
        if (this.publicKey == null)
            throw new StatusException(AuthenticateIn.decodeString(""));
        if (this.sessionId == null)
            throw new StatusException(RequestServiceContext.decodeString(""));
        if (this.sessionTimeout == null)
            throw new StatusException(AuthenticateIn.decodeString(""));
        if (this.trailer == null)
            throw new StatusException(RequestServiceContext.decodeString(""));
    }

    public void setResponse(byte[] response) {
        this.response = response;
    }

    public byte[] getHandle() {
        return this.handle;
    }

    /**
     * Writes the extended body: tag 15879 and the length from computeMultiLength, then the payload
     * under tag 11782, then each entry under tag 11781 in array order. Computing the length first
     * also runs the null checks, so the loop below never meets a null entry.
     */
    public byte[] encodeSubMessages() throws StatusException {
        short payloadLength = computeMultiLength();
        byte[] result = new byte[payloadLength + 4];
        ByteUtil.writeShortAt((short) 15879, result, 0);
        ByteUtil.writeShortAt(payloadLength, result, 2);
        ByteUtil.writeShortAt((short) 11782, result, 4);
        ByteUtil.writeShortAt((short) this.payload.length, result, 6);
        ByteUtil.copyInto(this.payload, result, 8);
        int cursor = this.payload.length + 8;
        for (int i = 0; i < this.entries.length; i++) {
            ByteUtil.writeShortAt((short) 11781, result, cursor);
            ByteUtil.writeShortAt((short) this.entries[i].length, result, cursor + 2);
            ByteUtil.copyInto(this.entries[i], result, cursor + 4);
            cursor += this.entries[i].length + 4;
        }
        return result;
    }

    public Short getSequence() {
        return this.sequence;
    }

    public Integer getSessionId() {
        return this.sessionId;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public void setSequence(Short sequence) {
        this.sequence = sequence;
    }

    public void setSessionTimeout(Integer sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    public Short getVersion() {
        return this.version;
    }

    public byte[] getResponse() {
        return this.response;
    }

    public void setHandle(byte[] handle) {
        this.handle = handle;
    }

    public void setDeviceType(Short deviceType) {
        this.deviceType = deviceType;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * Compares field by field through ValueComparator and returns false at the first difference,
     * or false for a null argument. response is left out, so two messages that differ only in
     * response compare as the same.
     */
    public boolean sameAs(FidoRequestMessage other) {
        if (other == null)
            return false;
        if (!ValueComparator.equalsBytes(this.handle, other.getHandle()))
            return false;
        if (!ValueComparator.equalsShortObjects(this.version, other.getVersion()))
            return false;
        if (!ValueComparator.equalsByteObjects(this.status, other.getStatus()))
            return false;
        if (!ValueComparator.equalsShortObjects(this.deviceType, other.getDeviceType()))
            return false;
        if (!ValueComparator.equalsShortObjects(this.sequence, other.getSequence()))
            return false;
        if (!ValueComparator.equalsBytes(this.signature, other.getSignature()))
            return false;
        if (!ValueComparator.equalsBytes(this.publicKey, other.getPublicKey()))
            return false;
        if (!ValueComparator.equalsIntegerObjects(this.sessionId, other.getSessionId()))
            return false;
        if (!ValueComparator.equalsIntegerObjects(this.sessionTimeout, other.getSessionTimeout()))
            return false;
        if (!ValueComparator.equalsBytes(this.trailer, other.getTrailer()))
            return false;
        if (isExtended() != other.isExtended())
            return false;
        if (!ValueComparator.equalsBytes(this.payload, other.getPayload()))
            return false;
        if (!ValueComparator.equalsByteArrays(this.entries, other.getEntries()))
            return false;
        return true;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public Byte getStatus() {
        return this.status;
    }

    public byte[][] getEntries() {
        return this.entries;
    }

    public byte[] getPublicKey() {
        return this.publicKey;
    }

    public Integer getSessionTimeout() {
        return this.sessionTimeout;
    }

    public Short getDeviceType() {
        return this.deviceType;
    }

    public boolean isExtended() {
        return this.extended;
    }

    public void setExtended(boolean extended) {
        this.extended = extended;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public void setVersion(Short version) {
        this.version = version;
    }

    public void setEntries(byte[][] entries) {
        this.entries = entries;
    }

    public void setTrailer(byte[] trailer) {
        this.trailer = trailer;
    }

    public void setSessionId(Integer sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Assembles the whole message: outer tag 15873 and the length from computeTotalLength, then
     * the authentication-data element, then the body chosen by extended. computeTotalLength runs
     * all validation before the buffer is allocated. In the example, the header element fills
     * offsets 4 to 194 and the 28-byte simple body starts at 195, ending exactly at the buffer
     * size of 223.
     */
    public byte[] encode() throws StatusException {
        short totalLength = computeTotalLength();
        int resultSize = totalLength + 4;
        byte[] result = new byte[resultSize];
        ByteUtil.writeShortAt((short) 15873, result, 0);
        ByteUtil.writeShortAt(totalLength, result, 2);
        byte[] headerBytes = encodeAuthData();
        ByteUtil.copyInto(headerBytes, result, 4);
        int cursor = 4 + headerBytes.length;
        // Each body method recomputes and rechecks its own length, so it matches what
        // computeTotalLength counted.
        byte[] bodyBytes = this.extended ? encodeSubMessages() : encodeSimpleBody();
        ByteUtil.copyInto(bodyBytes, result, cursor);
        // the written parts must fill the buffer exactly
        if (cursor + bodyBytes.length != resultSize)
            throw new StatusException(RequestServiceContext.decodeString(""));
        return result;
    }

    public byte[] getTrailer() {
        return this.trailer;
    }

    /**
     * Writes the simple body: tag 15880 and the length from computeSimpleLength, then the payload
     * under tag 11782; a 20-byte payload gives a 28-byte array.
     */
    public byte[] encodeSimpleBody() throws StatusException {
        short payloadLength = computeSimpleLength();
        byte[] result = new byte[payloadLength + 4];
        ByteUtil.writeShortAt((short) 15880, result, 0);
        ByteUtil.writeShortAt(payloadLength, result, 2);
        ByteUtil.writeShortAt((short) 11782, result, 4);
        ByteUtil.writeShortAt((short) this.payload.length, result, 6);
        ByteUtil.copyInto(this.payload, result, 8);
        return result;
    }

    public byte[] getSignature() {
        return this.signature;
    }

    /**
     * Prints every field, including extended and response, with arrays rendered through
     * Arrays.toString and the labels between them taken from decodeString.
     */
    @Override
    public String toString() {
        return (new StringBuilder()).insert(0, AuthenticateIn.decodeString("")).append(Arrays.toString(this.handle))
                .append(RequestServiceContext.decodeString("")).append(this.version).append(AuthenticateIn.decodeString("")).append(this.status)
                .append(RequestServiceContext.decodeString("")).append(this.deviceType).append(AuthenticateIn.decodeString("")).append(this.sequence)
                .append(RequestServiceContext.decodeString("")).append(Arrays.toString(this.signature)).append(AuthenticateIn.decodeString(""))
                .append(Arrays.toString(this.publicKey)).append(RequestServiceContext.decodeString("")).append(this.sessionId)
                .append(AuthenticateIn.decodeString("")).append(this.sessionTimeout).append(RequestServiceContext.decodeString(""))
                .append(Arrays.toString(this.trailer)).append(AuthenticateIn.decodeString("")).append(this.extended)
                .append(RequestServiceContext.decodeString("")).append(Arrays.toString(this.payload)).append(AuthenticateIn.decodeString(""))
                .append(Arrays.toString(this.entries)).append(RequestServiceContext.decodeString(""))
                .append(Arrays.toString(this.response)).append(AuthenticateIn.decodeString("")).toString();
    }
}
