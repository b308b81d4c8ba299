/*
 * Reads and writes the binary sign command response: a 4-byte header (tag and length), a status
 * TLV, and, only when the status is 0, either a run of key handle entries or one payload record.
 * parse walks the buffer with a running offset, checking each tag and length as it goes, and turns
 * any IndexOutOfBoundsException from a short buffer into a StatusException. toBytes gets its
 * buffer size from computeLength, which calls validate first. So status must be set, and for
 * status 0 exactly one of entries or payload must be set, before encoding. matches compares two
 * instances by content, and getSize gives a separate size tally.
 */
package com.priretec.onepass.oms.sign;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.bytes.ArrayCopier;
import com.priretec.onepass.fido.bytes.ByteUtil;
import com.priretec.onepass.fido.tlv.DataRecord;
import com.priretec.onepass.fido.tlv.TlvParser2;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.fido.codec.ValueComparator;
import com.priretec.onepass.oms.asm.command.GetRegistrationsOut;
import com.priretec.onepass.oms.asm.command.RegisterIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sign command response message: a status followed, when the status is 0, by either
 * key handle entries or a payload record.
 *
 * <p>Exactly one of {@link #entries} or {@link #payload} is set in a valid message with status 0.
 */
public class SignCmdResp {
    private static final String TAG = "SignCmdResp";

    /**
     * Boxed so that null means "never set"; validate rejects null before anything unboxes it for
     * encoding.
     */
    private Short status;
    private KeyHandleData[] entries;
    private DataRecord payload;
    /**
     * parse fills this with the payload record's value bytes only, without its 4-byte tag and
     * length. setPayload does not update it, so it can differ from payload when set by hand.
     */
    private byte[] raw;               // raw bytes of the payload record

    /**
     * Parse a SignCmdResp message from the specified byte array.
     *
     * @param buffer Bytes array to parse
     * @return SignCmdResp instance
     * @throws StatusException if the message is malformed
     */
    public static SignCmdResp parse(byte[] buffer) throws StatusException {
        // Reads fields strictly in order and advances offset by the width of each one. A truncated
        // buffer surfaces as IndexOutOfBoundsException and is rethrown below as StatusException.
        OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode(""));
        try {
            SignCmdResp sm = new SignCmdResp();

            if (buffer == null) {
                OnePassLogger.e(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode(""));
                OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode(""));
                throw new StatusException();
            }

            int offset = 0;

            // message header: tag + length (4 bytes)
            short uafTag = ByteUtil.readShortAt(buffer, offset);
            offset += 2;

            // Rejects any buffer whose first two bytes are not the tag the code treats as the
            // message tag.
            if (uafTag != 13827) {
                OnePassLogger.e(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode(""));
                OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode(""));
                throw new StatusException(GetRegistrationsOut.decode(""));
            }

            int msgLen = ByteUtil.readShortAt(buffer, offset);
            offset += 2;

            // The length field counts everything after the 4-byte header. For example, a 30-byte
            // buffer must carry 26 here, or parsing stops.
            if (4 + msgLen != buffer.length) {
                OnePassLogger.e(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
                OnePassLogger.d(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
                throw new StatusException(RegisterIn.decode(""));
            }

            // status TLV: tag + length + value (6 bytes)
            short tag = ByteUtil.readShortAt(buffer, offset);
            offset += 2;
            // The tag right after the header must be the status tag. Any other tag fails the
            // message instead of being skipped.
            if (tag != 10248) {
                OnePassLogger.e(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode(""));
                OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode(""));
                throw new StatusException(GetRegistrationsOut.decode(""));
            }

            // the status value must be 2 bytes long
            int statusLength = ByteUtil.readShortAt(buffer, offset);
            offset += 2;
            // The status value is read as a single short, so any declared length other than 2 is
            // treated as malformed.
            if (statusLength != 2) {
                OnePassLogger.e(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
                OnePassLogger.d(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
                throw new StatusException(RegisterIn.decode(""));
            }

            short status = ByteUtil.readShortAt(buffer, offset);
            offset += 2;
            sm.setStatus(status);

            // A nonzero status ends the message. The object is returned with neither entries nor
            // payload set, which validate accepts.
            if (status != 0) {
                OnePassLogger.w(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode("") + status);
                OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode(""));
                return sm;
            }

            // key handle entries or payload record
            int searchOffset = offset;
            // tag without verification
            tag = ByteUtil.readShortAt(buffer, searchOffset);
            // The first tag after the status picks the body form. Only the key handle tag and the
            // payload tag are accepted, and anything else throws.
            switch (tag) {
                case 14338: // key handle entry
                    List<KeyHandleData> tmp = new ArrayList<KeyHandleData>();
                    do {
                        // Each entry is sliced whole, tag included, and handed to
                        // KeyHandleData.parse. For a length field of 10, sz is 4 + 10 = 14 bytes,
                        // and searchOffset moves 14 bytes forward.
                        int sz = 0;
                        // tag and length fields (4) + value
                        sz += 4 + ByteUtil.readShortAt(buffer, searchOffset + 2);
                        byte[] bytes = ArrayCopier.copy(buffer, searchOffset, sz);
                        KeyHandleData khd = KeyHandleData.parse(bytes);
                        tmp.add(khd);
                        searchOffset += sz;
                        // Stops at the exact end of the buffer, so no tag is read past it. A
                        // different tag also ends the loop, and the trailing check below then
                        // rejects those leftover bytes.
                        if (searchOffset == buffer.length) {
                            // 만약 KeyHandleDatas message의 마지막이면 loop
                            // parsing을 중단한다.
                            break;
                        }

                        // 다음 byte 확인
                        tag = ByteUtil.readShortAt(buffer, searchOffset);

                        // TAG이 KEY_HANDLE_DATA가 아니면 다른 message가
                        // 시작된다고 판단하고 parsing을 중단한다.
                    } while (tag == 14338);
                    // At least one entry is always collected here, because this branch is only
                    // reached after the first tag matched.
                    KeyHandleData[] khds = tmp.toArray(new KeyHandleData[0]);
                    sm.setEntries(khds);
                    break;
                case 10255: // payload record
                    // value_len_field(2 bytes)
                    int value_len_field = ByteUtil.readShortAt(buffer, searchOffset + 2);

                    // buffer로부터 TLV_PAYLOAD value 읽음
                    int payloadValueOffset = searchOffset + 2 + 2;
                    // Copies only the value bytes, skipping the payload tag and its 2-byte length
                    // field. These bytes are then parsed as a nested record.
                    byte[] arr = ArrayCopier.copy(buffer, payloadValueOffset, value_len_field);
                    DataRecord record = new TlvParser2().parse(arr);
                    sm.setPayload(record);
                    // The same value bytes are kept as raw, so callers can reach the record
                    // exactly as received.
                    sm.setRaw(arr);
                    // Advances past tag, length and value. For a 20-byte value, searchOffset grows
                    // by 24.
                    searchOffset += (2 + 2 + arr.length);
                    break;
                default:
                    OnePassLogger.e(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode(""));
                    OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode(""));
                    throw new StatusException(GetRegistrationsOut.decode(""));
            }

            // Rejects bytes left over after the body. The header length check alone does not catch
            // a body that ends early inside a valid outer length.
            if (searchOffset != buffer.length) {
                OnePassLogger.e(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
                OnePassLogger.d(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
                throw new StatusException(RegisterIn.decode(""));
            }

            OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode(""));
            return sm;
        } catch (IndexOutOfBoundsException e) {
            // Converts bounds errors from reading or copying past the end of a short or lying
            // buffer into the method's declared StatusException.
            OnePassLogger.e(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode("") + e.getMessage());
            OnePassLogger.e(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode(""));
            OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode(""));
            throw new StatusException(GetRegistrationsOut.decode(""));
        }
    }

    /**
     * Encode this message into bytes.
     *
     * @return encoded message
     * @throws StatusException if the message is invalid or cannot be encoded
     */
    public byte[] toBytes() throws StatusException {
        OnePassLogger.d(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
        try {
            // computeLength runs validate first, so a null status or a bad entries/payload
            // combination throws before the status is unboxed below.
            short len = computeLength();
            byte[] buffer = new byte[len];

            // message tag (2 bytes)
            ByteUtil.writeShortAt((short) 13827, buffer, 0);
            // msg length (2 bytes)
            ByteUtil.writeShortAt((short) (len - 4), buffer, 2);

            // status tag (2 bytes)
            ByteUtil.writeShortAt((short) 10248, buffer, 4);
            // status length (2 bytes)
            ByteUtil.writeShortAt((short) 2, buffer, 6);

            // status (2 bytes)
            ByteUtil.writeShortAt(status, buffer, 8);
            // For a nonzero status, the buffer is only header plus status TLV: 10 bytes, with a
            // length field of 6.
            if (status != 0) {
                OnePassLogger.w(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode("") + status);
                OnePassLogger.d(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
                return buffer;
            }

            // Bytes 0 to 9 hold the header and the status TLV, so the body starts here.
            int offset = 10;

            // Entries take priority here. validate has already made sure payload is null whenever
            // entries is set.
            if (entries != null) { // mutually exclusive
                for (int i = 0; i < entries.length; i++) {
                    // Each entry serializes with its own tag and length. This must match
                    // getEncodedLength, which computeLength summed to size the buffer.
                    byte[] asnBytes = entries[i].serialize();
                    ByteUtil.copyInto(asnBytes, buffer, offset);
                    offset += asnBytes.length;
                }
            } else {
                // The payload is re-serialized here, not taken from raw. Bytes written reflect the
                // current DataRecord.
                byte[] value = payload.serialize();

                // payload tag
                ByteUtil.writeShortAt((short) 10255, buffer, offset);
                offset += 2;

                // value length(2 bytes)
                ByteUtil.writeShortAt((short) value.length, buffer, offset);
                offset += 2;

                // value
                ByteUtil.copyInto(value, buffer, offset);
                offset += value.length;
            }

            // Buffer size came from payload.totalLength() or the entries' getEncodedLength(),
            // while the bytes written came from serialize(). This check throws if the two disagree
            // instead of returning a partly filled or miscounted buffer.
            if (offset != len) {
                OnePassLogger.e(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
                OnePassLogger.d(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
                throw new StatusException(RegisterIn.decode(""));
            }

            OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode(""));
            return buffer;
        } catch (IndexOutOfBoundsException e) {
            // Catches overruns when a serialized part is longer than its computed length and
            // copying runs past the end of the buffer.
            OnePassLogger.e(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode("") + e.getMessage());
            OnePassLogger.e(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode(""));
            OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode(""));
            throw new StatusException(GetRegistrationsOut.decode(""));
        }
    }

    /**
     * Sums its own tally rather than calling computeLength. It adds 2, then 4 if entries is set,
     * plus 2 + key handle length + 2 + public key length per entry. For one entry with a 32-byte
     * key handle and a 65-byte public key, that is 2 + 4 + 2 + 32 + 2 + 65 = 107.
     */
    public short getSize() {
        OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode(""));
        int len = 0;
        len += 2;
        if (entries != null) {
            len += 4;
            for (int i = 0; i < entries.length; i++) {
                len += 2;
                len += entries[i].getKeyHandle().length;

                len += 2;
                len += entries[i].getPublicKey().length;
            }
        }
        if (payload != null) {
            byte[] value;
            try {
                // Serialization failure is reported as size 0 rather than thrown, so callers
                // cannot tell a failure from a real zero.
                value = payload.serialize();
            } catch (StatusException e) {
                OnePassLogger.e(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode("") + e.getMessage());
                OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode(""));
                return 0;
            }
            len += 2; // tag
            len += 2; // value_len_field(2 bytes)
            len += value.length;
        }
        OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode(""));
        return (short) len;
    }

    /**
     * Helper method to compute true encoded length of this message.
     * @return true encoded length of this message
     * @throws StatusException if the message is invalid
     */
    private short computeLength() throws StatusException {
        OnePassLogger.d(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
        try {
            // validate is rethrown unchanged after logging, so callers of toBytes get its exact
            // exception.
            validate();
        } catch (StatusException e) {
            OnePassLogger.e(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode("") + e.getMessage());
            OnePassLogger.d(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
            throw e;
        }
        short len = 4; // message header
        len += 6; // status TLV (tag + length + value)
        // A nonzero status needs no body, so 10 bytes is the full message.
        if (status != 0) {
            OnePassLogger.w(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode("") + status);
            OnePassLogger.d(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
            return len;
        }

        if (entries != null) { // mutually exclusive
            for (int i = 0; i < entries.length; i++) {
                len += entries[i].getEncodedLength();
            }
        } else {
            len += 2; // tag
            len += 2; // value_len_field(2 bytes)
            // Adds the payload's 4-byte tag and length plus its value. With status 0 and a 20-byte
            // value, the total is 4 + 6 + 4 + 20 = 34.
            len += payload.totalLength(); // value
        }

        OnePassLogger.d(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
        return len;
    }

    /**
     * Checks that the status is set and, when it is 0, that exactly one of entries or payload is set.
     *
     * @return true if the message is valid
     * @throws StatusException if the message is invalid
     */
    public boolean validate() throws StatusException {
        OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode(""));
        // Status is the only field required in every case. Without it, nothing can be encoded.
        if (status == null) {
            OnePassLogger.e(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode(""));
            OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode(""));
            throw new StatusException(GetRegistrationsOut.decode(""));
        }
        // A nonzero status counts as valid whatever entries and payload hold; they are ignored
        // when encoding.
        if (status != 0) {
            OnePassLogger.w(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode("") + status);
            OnePassLogger.d(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
            return true;
        }
        // For status 0, the body must be one form or the other. Both set or both unset is
        // rejected.
        if (entries != null && payload != null) {
            OnePassLogger.e(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
            OnePassLogger.d(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
            throw new StatusException(RegisterIn.decode(""));
        }
        if (entries == null && payload == null) {
            OnePassLogger.e(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode(""));
            OnePassLogger.d(TAG, GetRegistrationsOut.decode(""), RegisterIn.decode(""));
            throw new StatusException(GetRegistrationsOut.decode(""));
        }
        OnePassLogger.d(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
        return true;
    }

    /**
     * Compares the status and the entries or payload of this message with another one.
     *
     * @param that message to compare with
     * @return true if both messages hold the same content
     */
    public boolean matches(SignCmdResp that) {
        OnePassLogger.d(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
        if (that == null) {
            OnePassLogger.w(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
            OnePassLogger.d(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
            return false;
        }

        // Statuses are compared first. A mismatch there ends the check before either body is
        // looked at.
        if (!ValueComparator.equalsShortObjects(status, that.getStatus())) {
            OnePassLogger.w(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
            OnePassLogger.d(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
            return false;
        }

        // The body form is chosen from this object. If this has entries, the other's payload is
        // never compared, and raw is never compared at all.
        if (entries != null) {
            if (!ValueComparator.equalsObjectArrays(entries, that.getEntries())) {
                OnePassLogger.w(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
                OnePassLogger.d(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
                return false;
            }
        } else {
            // When this has no entries, the payload decides the match through DataRecord.isSameAs,
            // given the other message's payload.
            if (!payload.isSameAs(that.getPayload())) {
                OnePassLogger.w(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
                OnePassLogger.d(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
                return false;
            }
        }
        OnePassLogger.d(TAG, RegisterIn.decode(""), GetRegistrationsOut.decode(""));
        return true;
    }

    public DataRecord getPayload() {
        return payload;
    }

    /**
     * Returns the value bytes kept by parse, or whatever setRaw stored, not a fresh encoding of
     * payload.
     */
    public byte[] getRaw() {
        return raw;
    }

    public KeyHandleData[] getEntries() {
        return entries;
    }

    public void setPayload(DataRecord payload) {
        this.payload = payload;
    }

    public void setRaw(byte[] raw) {
        this.raw = raw;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public void setEntries(KeyHandleData[] entries) {
        this.entries = entries;
    }

    public short getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Labels each field and prints the arrays element by element through Arrays.toString.
        return RegisterIn.decode("") + status
                + GetRegistrationsOut.decode("") + Arrays.toString(entries)
                + RegisterIn.decode("") + payload
                + GetRegistrationsOut.decode("") + Arrays.toString(raw)
                + RegisterIn.decode("");
    }
}
