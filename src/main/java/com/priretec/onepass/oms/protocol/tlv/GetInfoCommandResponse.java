/*
 * Checks the framing of the GetInfo response and reads its status code. parse is the only way to
 * get an instance with the code filled in.
 */
package com.priretec.onepass.oms.protocol.tlv;

import com.priretec.onepass.fido.bytes.ByteUtil;
import com.priretec.onepass.fido.core.error.FidoAuthException;
import com.priretec.onepass.fido.protocol.StatusException;

/**
 * Reads the status code of the authenticator's GetInfo command response (TLV 0x3601 whose first
 * field is the status code, 0x2808).
 */
public class GetInfoCommandResponse {
    private static final short TAG_RESPONSE = 13825;
    private static final short TAG_STATUS_CODE = 10248;

    private short statusCode;

    public static GetInfoCommandResponse parse(byte[] data) throws FidoAuthException {
        try {
            // The response needs at least 10 bytes: a 4-byte outer header, a 4-byte status header
            // and a 2-byte value. The outer length plus 4 must equal the array length, so a
            // 12-byte reply must carry length 8; fields after the status fit inside that length.
            if (data == null || data.length < 10 || ByteUtil.readShortAt(data, 0) != TAG_RESPONSE
                    || ByteUtil.readShort(data, 2) + 4 != data.length
                    || ByteUtil.readShortAt(data, 4) != TAG_STATUS_CODE || ByteUtil.readShort(data, 6) != 2) {
                throw new FidoAuthException("bad GetInfo response");
            }
            GetInfoCommandResponse response = new GetInfoCommandResponse();
            // The status value sits at offsets 8 and 9 and is read with readShortLE.
            response.statusCode = ByteUtil.readShortLE(data, 8);
            return response;
        } catch (StatusException e) {
            throw new FidoAuthException(e.getErrorCode(), e.getMessage());
        }
    }

    public short getStatusCode() {
        return statusCode;
    }
}
