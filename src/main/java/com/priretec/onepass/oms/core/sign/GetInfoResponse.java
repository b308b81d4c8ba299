/*
 * Serializes the GetInfo response into one outer tag-length block. The content holds a status
 * block, a version block and then each entry's own encoding in array order. The outer length
 * counts only that content, so 4 header bytes are added on top of it. With no entries the content
 * is 6 + 5 = 11 bytes and the result is 15. With one 20-byte entry it is 31 and 35.
 */
package com.priretec.onepass.oms.core.sign;

import com.priretec.onepass.fido.bytes.ByteUtil;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.oms.sign.RegistrationPacket;

import java.io.ByteArrayOutputStream;

/**
 * The authenticator's GetInfo command response (TLV 0x3601): the status code (0x2808), the API
 * version (0x2805) and one authenticator-info record per authenticator, in the tag and length
 * layout of the other command classes.
 */
public class GetInfoResponse {
    static final short TAG_RESPONSE = 13825;
    static final short TAG_STATUS_CODE = 10248;
    static final short TAG_API_VERSION = 10245;

    /**
     * Written as the single byte of the API-version block.
     */
    private byte kind;
    private short code;
    /**
     * Null or empty means the response carries only status and version.
     */
    private RegistrationPacket[] entries;

    public void setKind(byte kind) {
        this.kind = kind;
    }

    public void setCode(short code) {
        this.code = code;
    }

    public void setEntries(RegistrationPacket[] entries) {
        this.entries = entries;
    }

    public byte[] toBytes() throws StatusException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Tag (2 bytes), length field 2 (2 bytes), then the 2-byte code.
        byte[] status = new byte[6];
        ByteUtil.writeShortLE(TAG_STATUS_CODE, status, 0);
        ByteUtil.writeShort((short) 2, status, 2);
        ByteUtil.writeShortAt(code, status, 4);
        body.write(status, 0, status.length);
        // Tag, length field 1, and one byte for kind.
        byte[] version = new byte[5];
        ByteUtil.writeShortLE(TAG_API_VERSION, version, 0);
        ByteUtil.writeShort((short) 1, version, 2);
        version[4] = kind;
        body.write(version, 0, version.length);
        if (entries != null) {
            for (RegistrationPacket entry : entries) {
                byte[] encoded = entry.encode();
                body.write(encoded, 0, encoded.length);
            }
        }
        byte[] content = body.toByteArray();
        // The extra 4 bytes are the outer tag and length, which the length itself does not count.
        byte[] data = new byte[content.length + 4];
        ByteUtil.writeShortLE(TAG_RESPONSE, data, 0);
        ByteUtil.writeShort((short) content.length, data, 2);
        System.arraycopy(content, 0, data, 4, content.length);
        return data;
    }
}
