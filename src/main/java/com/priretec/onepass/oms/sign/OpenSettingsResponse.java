/*
 * Parses and builds a fixed ten-byte message that carries one short result code. fromBytes walks
 * the input with a running offset. It checks, in turn, a leading tag value, a length field that
 * must equal the array length minus four, a second tag value and a body length of 2, then reads
 * the code. Any failed check, or any read past the end, becomes a StatusException. toBytes runs
 * the reverse path: validate must find a code set, getLength fixes the size at ten, and the same
 * four fields are written ahead of the code. The code field is the only state the two paths share.
 */
package com.priretec.onepass.oms.sign;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.bytes.ByteUtil;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.oms.asm.command.GetRegistrationsOut;

public class OpenSettingsResponse {
    private static final String TAG = "OpenSettingsCmdResp";

    /**
     * Null until fromBytes or setCode assigns it; validate rejects null, so toBytes fails until a
     * code is present.
     */
    private Short code;

    public static OpenSettingsResponse fromBytes(byte[] data) throws StatusException {
        OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));
        try {
            OpenSettingsResponse resp = new OpenSettingsResponse();

            // A null array is refused before any read, so the offset logic below can assume an
            // array exists.
            if (data == null) {
                OnePassLogger.e(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));
                OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));
                throw new StatusException();
            }

            // The offset advances by 2 after each short field, putting the fields at 0, 2, 4 and 6
            // and the code at 8.
            int idx = 0;
            if (ByteUtil.readShortAt(data, idx) != 13830) {
                OnePassLogger.e(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));
                OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));
                throw new StatusException(GetRegistrationsOut.decode(""));
            }
            idx += 2;

            // The length field counts the bytes after the first four. For example, a ten-byte
            // array must carry 6 here, since 6 + 2 + 2 = 10. Any array whose actual length
            // disagrees is rejected, whether longer or shorter.
            if (ByteUtil.readShort(data, idx) + 2 /* header */ + 2 /* length field */ != data.length) {
                OnePassLogger.e(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));
                OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));
                throw new StatusException(GetRegistrationsOut.decode(""));
            }
            idx += 2;

            if (ByteUtil.readShortAt(data, idx) != 10248) {
                OnePassLogger.e(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));
                OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));
                throw new StatusException(GetRegistrationsOut.decode(""));
            }

            idx += 2;
            // Only a body length of 2 is accepted, so the code is the sole field that follows.
            if (ByteUtil.readShort(data, idx) != 2) {
                OnePassLogger.e(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));
                OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));
                throw new StatusException(GetRegistrationsOut.decode(""));
            }
            idx += 2;

            resp.setCode(ByteUtil.readShortLE(data, idx));

            OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));
            return resp;
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode("") + e.getMessage());
            OnePassLogger.e(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));
            throw new StatusException(GetRegistrationsOut.decode(""));
        }
    }

    /**
     * Calls validate first so that an unset code fails before any buffer is sized; when it
     * succeeds, the result is always 4 + 6 = 10.
     */
    private short getLength() throws StatusException {
        OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));
        try {
            validate();
        } catch (StatusException ex) {
            OnePassLogger.e(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode("") + ex.getMessage());
            OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));
            throw ex;
        }

        short bodyLen = 6; // instruction, body length and error code (short each)
        OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));
        return (short) (4 + bodyLen); // Header(4) + body length
    }

    public boolean validate() throws StatusException {
        OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));

        if (code == null) {
            OnePassLogger.e(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));
            OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));
            throw new StatusException(GetRegistrationsOut.decode(""));
        }
        OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));
        return true;
    }

    public byte[] toBytes() throws StatusException {
        OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));

        try {
            short totalLen = getLength();
            byte[] data = new byte[totalLen];

            int idx = 0;
            ByteUtil.writeShortLE((short) 13830, data, idx);
            idx += 2;
            // totalLen - 4 yields 6, the value fromBytes expects in this field for a ten-byte
            // array.
            ByteUtil.writeShort((short) (totalLen - 4), data, idx);
            idx += 2;
            ByteUtil.writeShortLE((short) 10248, data, idx);
            idx += 2;
            ByteUtil.writeShort((short) 2, data, idx);
            idx += 2;

            // Unboxes code, which validate inside getLength has already confirmed is not null.
            ByteUtil.writeShortAt(code, data, idx);

            // Confirms that the size from getLength still matches the ten bytes this layout fills.
            if (10 != data.length) {
                OnePassLogger.e(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));
                OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));
                throw new StatusException(GetRegistrationsOut.decode(""));
            }

            OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));
            return data;
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode("") + e.getMessage());
            OnePassLogger.e(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));
            OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), GetRegistrationsOut.decode(""));
            throw new StatusException(GetRegistrationsOut.decode(""));
        }
    }

    public Short getCode() {
        return code;
    }

    public void setCode(Short code) {
        this.code = code;
    }

    @Override
    public String toString() {
        // The code is joined into the text as is, so it prints as null when unset.
        return GetRegistrationsOut.decode("") + code + GetRegistrationsOut.decode("");
    }
}
