/*
 * Encodes and decodes the fixed 9-byte OpenSettings command: an outer tag and length wrap one
 * inner field made of a tag, a length of 1 and the index byte. toBytes and parse use the same
 * offsets (tags at 0 and 4, lengths at 2 and 6, value at 8), so any layout change must be made in
 * both.
 */
package com.priretec.onepass.oms.core.sign;

import com.priretec.onepass.fido.bytes.ByteUtil;
import com.priretec.onepass.fido.protocol.StatusException;

/**
 * The authenticator's OpenSettings command (TLV 0x3406) with the authenticator index (0x280D).
 */
public class OpenSettingsRequest {
    static final short TAG_COMMAND = 13318;
    static final short TAG_AUTHENTICATOR_INDEX = 10253;

    private byte authenticatorIndex;

    public byte getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    public void setAuthenticatorIndex(byte authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    public byte[] toBytes() {
        // 9 bytes = 4-byte outer header + 4-byte inner header + 1 value byte; the outer length of
        // 5 written next counts the inner field.
        byte[] data = new byte[9];
        ByteUtil.writeShortLE(TAG_COMMAND, data, 0);
        ByteUtil.writeShort((short) 5, data, 2);
        ByteUtil.writeShortLE(TAG_AUTHENTICATOR_INDEX, data, 4);
        ByteUtil.writeShort((short) 1, data, 6);
        data[8] = authenticatorIndex;
        return data;
    }

    public static OpenSettingsRequest parse(byte[] data) throws StatusException {
        // Any other length, null included, is refused before an offset is read, so the reads at 0,
        // 4, 6 and 8 stay in bounds.
        if (data == null || data.length != 9) {
            throw new StatusException("bad OpenSettings command length");
        }
        if (ByteUtil.readShortAt(data, 0) != TAG_COMMAND || ByteUtil.readShortAt(data, 4) != TAG_AUTHENTICATOR_INDEX
                || ByteUtil.readShort(data, 6) != 1) {
            throw new StatusException("bad OpenSettings command");
        }
        OpenSettingsRequest request = new OpenSettingsRequest();
        request.authenticatorIndex = data[8];
        return request;
    }
}
