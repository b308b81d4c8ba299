/*
 * Builds and reads a nested tag-length-value record in which an outer registration tag wraps, in
 * fixed order, a one-byte type, a nine-byte serial, a fifteen-byte info block, optional data, any
 * number of entry records, a payload and a run of tag-list records. Instances are plain holders
 * that are filled through setters or by parse, which walks a byte array field by field and throws
 * StatusException on any unexpected tag, length or trailing byte. encode goes the other way: it
 * calls computeLength, which first runs validate, then allocates exactly that many bytes, writes
 * each field, and checks that the write position landed on the computed size. Whenever a field is
 * added or resized, computeLength, encode and parse must be changed together.
 */
package com.priretec.onepass.oms.sign;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.bytes.ArrayCopier;
import com.priretec.onepass.fido.bytes.ByteUtil;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.oms.asm.command.GetRegistrationsOut;
import com.priretec.onepass.oms.asm.context.LocalFailCountContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * TLV record: type, serial, fixed info block, optional data, entries, payload and tag list.
 */
public class RegistrationPacket {

    /**
     * Passed as the first argument of every log call and as the input of every decode call in this
     * class.
     */
    private static final String EMPTY = "";

    // TLV tags
    private static final short TAG_REGISTRATION = 14353;
    private static final short TAG_TYPE = 10253;
    private static final short TAG_SERIAL = 11787;
    private static final short TAG_INFO = 10249;
    /**
     * These three have no TAG_ prefix but are used the same way, as two-byte tags marking the
     * optional data, each entry record and the payload.
     */
    private static final short OPTIONAL_DATA = 10252;
    private static final short ATTRS = 10251;
    private static final short PAYLOAD = 10250;
    /**
     * Written once for each element of tagList, each time with a fixed length of 2.
     */
    private static final short TAG_LIST = 10247;

    // field sizes
    private static final int BYTES = 2;
    /**
     * BYTES is the width of a tag or length field and BYTES_SHORT the width of a short value; both
     * are 2, and BYTES * 2 also stands for a four-byte int or a whole tag-plus-length header.
     */
    private static final int BYTES_SHORT = 2;
    private static final int BYTE = 1;

    // XOR transform of obfuscated strings, two characters at a time from the end
    public static String decode(final String encoded) {
        // Walks from the last character backwards in pairs, XORing the later character of each
        // pair with 0x24 and the earlier one with 0x0D, so the output keeps the input length. For
        // three characters, index 2 takes 0x24, index 1 takes 0x0D and index 0 takes 0x24.
        final int length = encoded.length();
        char[] decoded = new char[length];
        for (int i = length -1 ; i >= 0 ; i--) {
            decoded[i] = (char) (encoded.charAt(i) ^ 0x24);
            // The pre-decrement moves to the earlier partner; with an odd length the first
            // character has no partner, and the loop ends here.
            if (--i < 0)
                break;
            decoded[i] = (char) (encoded.charAt(i) ^ 0x0D);
        }

        return new String(decoded);
    }

    /**
     * Must hold exactly 9 bytes; validate and parse both enforce that length.
     */
    private byte[] serial;
    /**
     * Boxed types let validate detect a field that was never set; every field except optionalData
     * and entries must be non-null before encode.
     */
    private Byte type;
    private Short sequence;
    private Short mode;
    private Byte flags;
    private Short timeout;
    private Short[] tagList;
    private Short status;
    /**
     * Optional; each entry serializes itself through toBytes and reports its size through
     * encodedLength.
     */
    private FrameHeader[] entries;
    /**
     * Optional; when null, computeLength and encode leave its record out entirely.
     */
    private byte[] optionalData;
    private byte[] payload;
    private Short limit;
    private Integer timestamp;

    /**
     * Returns the stored array itself, so changes made by the caller alter what encode writes.
     */
    public byte[] getPayload() {
        return payload;
    }

    /**
     * Serializes into a new array sized by computeLength, which throws before anything is written
     * if validate rejects a field; that order also keeps the unboxing of type, sequence and the
     * other boxed fields below from meeting null.
     */
    public byte[] encode() throws StatusException  {
        OnePassLogger.d(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
        short encodedLength = computeLength();
        byte[] result = new byte[encodedLength];

        int pos = 0;
        // write tag and length
        ByteUtil.writeShortLE(TAG_REGISTRATION, result, pos);
        pos += 2;

        // (length - tag length - length length) 4bytes
        ByteUtil.writeShort((short) (encodedLength - BYTES * 2), result, pos);
        // The value just written leaves out the four header bytes, so a 51-byte record stores 47
        // here.
        pos += BYTES;

        // type tag and length
        ByteUtil.writeShortLE(TAG_TYPE, result, pos);
        pos += 2;
        // The type record always declares a one-byte value, matching the single byte written next.
        ByteUtil.writeShort((short) 1, result, pos);
        pos += BYTES;

        // type
        result[pos++] = type;

        // serial tag and length
        ByteUtil.writeShortLE(TAG_SERIAL, result, pos);
        pos += 2;
        // The length comes from the serial itself, which validate has already required to be 9.
        ByteUtil.writeShort((short) serial.length, result, pos);
        pos += BYTES;

        // serial
        ByteUtil.copyInto(serial, result, pos);
        pos += serial.length;

        // info block tag and length
        ByteUtil.writeShortLE(TAG_INFO, result, pos);
        pos += BYTES;
        // 15 is the info block size: sequence 2 + flags 1 + timestamp 4 + limit 2 + timeout 2 +
        // mode 2 + status 2; parse rejects any other value.
        ByteUtil.writeShort((short) 15, result, pos);
        pos += BYTES;

        ByteUtil.writeShortAt(sequence, result, pos);
        pos += BYTES_SHORT;

        result[pos] = flags;
        pos += BYTE;

        // timestamp
        ByteUtil.writeInt(timestamp, result, pos);
        // BYTES * 2 here is the four-byte width of the int timestamp.
        pos += BYTES * 2;

        // limit
        ByteUtil.writeShortAt(limit, result, pos);
        pos += BYTES_SHORT;

        // timeout
        ByteUtil.writeShortAt(timeout, result, pos);
        pos += BYTES_SHORT;

        // mode
        ByteUtil.writeShortAt(mode, result, pos);
        pos += BYTES_SHORT;
        // status
        ByteUtil.writeShortAt(status, result, pos);
        pos += BYTES_SHORT;

        // optional data ( optional )
        if (optionalData != null) {
            // Written only when set, which is why parse detects it by peeking at the tag that
            // follows the info block.
            ByteUtil.writeShortLE(OPTIONAL_DATA, result, pos);
            pos += BYTES;

            ByteUtil.writeShort((short) optionalData.length, result, pos);
            pos += BYTES;

            ByteUtil.copyInto(optionalData, result, pos);
            pos += optionalData.length;
        }
        // entries
        if (entries != null) {
            // No header is written here, while computeLength counts four header bytes per entry on
            // top of encodedLength, so the final size check passes only if each toBytes result is
            // four bytes longer than that entry's encodedLength.
            for (int i = 0; i < entries.length; ++i) {
                byte[] entry = entries[i].toBytes();

                ByteUtil.copyInto(entry, result, pos);
                pos += entry.length;
            }
        }

        // payload
        ByteUtil.writeShortLE(PAYLOAD, result, pos);
        // The payload record is always written; an empty payload still gives a four-byte header
        // with length 0.
        pos += BYTES;
        ByteUtil.writeShort((short) payload.length, result, pos);
        pos += BYTES;
        ByteUtil.copyInto(payload, result, pos);
        pos += payload.length;
        // tag list
        for (int i = 0; i < tagList.length; i++)
        {
            // Each element becomes its own six-byte record made of the tag, the fixed length 2 and
            // the short value; an empty tagList writes nothing here.
            ByteUtil.writeShortLE(TAG_LIST, result, pos);
            pos += BYTES;
            ByteUtil.writeShort((short) 2, result, pos);
            pos += BYTES;
            ByteUtil.writeShortAt(tagList[i], result, pos);
            pos += BYTES_SHORT;
        }

        // A mismatch means computeLength and the writes above disagree, so the array is dropped
        // and StatusException is thrown instead of returning it.
        if (pos != encodedLength) {
            OnePassLogger.e(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
            OnePassLogger.d(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
            throw new StatusException(LocalFailCountContext.decode(EMPTY));
        }
        OnePassLogger.d(EMPTY, GetRegistrationsOut.decode(EMPTY),  LocalFailCountContext.decode(EMPTY));
        return result;
    }

    public Short getLimit() {
        return limit;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getSerial() {
        return serial;
    }

    /**
     * Reads a record laid out as encode writes it, advancing pos through each tag, length and
     * value in the fixed order and setting fields as it goes; any deviation throws
     * StatusException, and so does an IndexOutOfBoundsException raised while reading past the end
     * of raw.
     */
    public static RegistrationPacket parse(byte[] raw) throws StatusException {
        OnePassLogger.d(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
        try {
            RegistrationPacket instance = new RegistrationPacket();

            // Checked inside the try, so a null input ends in the same exception type as a
            // malformed one.
            if (raw == null)
            {
                OnePassLogger.w(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
                OnePassLogger.d(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
                throw new StatusException(GetRegistrationsOut.decode(EMPTY));
            }

            if (ByteUtil.readShortAt(raw, 0) != TAG_REGISTRATION) {
                OnePassLogger.w(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
                OnePassLogger.d(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
                throw new StatusException(LocalFailCountContext.decode(EMPTY));
            }

            int pos = 2;
            // The declared outer length plus the four header bytes must equal the whole array, so
            // missing or extra bytes are rejected before any field is read.
            if (ByteUtil.readShort(raw, pos) + BYTES * 2 != raw.length) {
                OnePassLogger.e(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
                OnePassLogger.d(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
                throw new StatusException(GetRegistrationsOut.decode(EMPTY));
            }

            pos += BYTES;

            if (ByteUtil.readShortAt(raw, pos) != TAG_TYPE) {
                OnePassLogger.e(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
                OnePassLogger.d(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
                throw new StatusException(LocalFailCountContext.decode(EMPTY));
            }
            // The pos += BYTES inside the call moves to the length field before the read, and the
            // next one moves on to the value; these embedded increments depend on their order.
            if (ByteUtil.readShort(raw, pos += BYTES) != 1) {
                OnePassLogger.e(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
                OnePassLogger.d(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
                throw new StatusException(GetRegistrationsOut.decode(EMPTY));
            }
            instance.setType(raw[pos += BYTES]);

            // Steps past the one-byte type value to the serial tag.
            pos += BYTE;

            if (ByteUtil.readShortAt(raw, pos) != TAG_SERIAL) {
                OnePassLogger.w(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
                OnePassLogger.d(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
                throw new StatusException(LocalFailCountContext.decode(EMPTY));
            }
            int serialLength = ByteUtil.readShort(raw, pos += BYTES);
            // Only a 9-byte serial is accepted, matching validate.
            if (serialLength != 9) {
                OnePassLogger.w(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
                OnePassLogger.d(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
                throw new StatusException(GetRegistrationsOut.decode(EMPTY));
            }

            pos += BYTES;

            instance.setSerial(ByteUtil.copyBytes(raw, pos, serialLength));
            pos += serialLength;

            if (ByteUtil.readShortAt(raw, pos) != TAG_INFO) {
                OnePassLogger.e(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
                OnePassLogger.d(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
                throw new StatusException(LocalFailCountContext.decode(EMPTY));
            }
            // The info block must declare exactly 15 bytes, the sum of the seven values read next.
            if (ByteUtil.readShort(raw, pos += BYTES) != 15) {
                OnePassLogger.e(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
                OnePassLogger.d(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
                throw new StatusException(GetRegistrationsOut.decode(EMPTY));
            }

            pos += BYTES;

            instance.setSequence(ByteUtil.readShortLE(raw, pos)); // sequence
            pos += BYTES_SHORT;

            instance.setFlags(raw[pos]); // flags
            pos += BYTE;

            // timestamp
            instance.setTimestamp(ByteUtil.readIntAt(raw, pos));
            pos += BYTES * 2;

            // limit
            instance.setLimit(ByteUtil.readShortLE(raw, pos));
            pos += BYTES_SHORT;

            // timeout
            instance.setTimeout(ByteUtil.readShortLE(raw, pos));
            pos += BYTES_SHORT;

            // mode
            instance.setMode(ByteUtil.readShortLE(raw, pos));
            pos += BYTES_SHORT;

            // status
            instance.setStatus(ByteUtil.readShortLE(raw, pos));
            pos += BYTES_SHORT;

            // Peeks at the next tag without advancing; the optional-data, entry and payload
            // branches below each decide from this value, so the three must appear in this order.
            short attrType = ByteUtil.readShortAt(raw, pos);

            // optional data
            if (attrType == OPTIONAL_DATA) {
                // Advances past the tag to read the length, then past the length to the value;
                // afterwards attrType is refreshed with the tag that follows.
                short optionalDataLength = ByteUtil.readShortAt(raw, pos += BYTES);
                pos += BYTES;

                instance.setOptionalData(ByteUtil.copyBytes(raw, pos, optionalDataLength));
                pos += optionalDataLength;
                attrType = ByteUtil.readShortAt(raw, pos);
            }
            // entries
            if (attrType == ATTRS) {

                List<FrameHeader> fluid = new ArrayList<>();

                // Consecutive ATTRS records are gathered until another tag appears; entries is set
                // only when at least one is present, otherwise it stays null.
                do {
                    // The short two bytes past the record start is its length field; adding the
                    // four header bytes gives the size of the whole record, which is copied with
                    // its header and handed to FrameHeader.parse, so a length of 10 consumes 14
                    // bytes.
                    int tag = ByteUtil.readShortAt(raw, pos + BYTES);
                    int valueLength = tag + BYTES * 2;

                    fluid.add(FrameHeader.parse(ArrayCopier.copy(raw, pos, valueLength)));
                    pos += valueLength;

                    attrType = ByteUtil.readShortAt(raw, pos);

                } while (attrType == ATTRS);

                instance.setEntries(fluid.toArray(new FrameHeader[0]));
            }
            // payload

            if (attrType != PAYLOAD) {
                // After optional data and entries, the payload record is required.
                OnePassLogger.e(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
                OnePassLogger.d(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
                throw new StatusException(LocalFailCountContext.decode(EMPTY));
            }

            // The length is read after skipping the tag, then pos moves past the length before the
            // copy.
            short payloadLength = ByteUtil.readShortAt(raw, pos += BYTES);
            instance.setPayload(ByteUtil.copyBytes(raw, pos += BYTES, payloadLength));
            pos += payloadLength;

            // At least one tag-list record must follow the payload.
            if(ByteUtil.readShortAt(raw, pos) != TAG_LIST)
            {
                OnePassLogger.e(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
                OnePassLogger.d(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
                throw new StatusException(GetRegistrationsOut.decode(EMPTY));
            }

            int i;

            List<Short> ids = new ArrayList<>();
            do
            {
                // i holds this record's declared length; only one short is read as the value, but
                // pos advances by i, so with the usual length 2 each pass moves pos by 6 bytes in
                // total.
                i = ByteUtil.readShortAt(raw, pos + BYTES);

                // Both header fields are skipped in one step to land on the value.
                ids.add(ByteUtil.readShortLE(raw, pos += BYTES * 2));

                pos += i;
            }
            while((pos != raw.length) && (ByteUtil.readShortAt(raw, pos) == TAG_LIST));

            instance.setTagList(ids.toArray(new Short[0]));

            // The loop also stops on any other tag, so this catches bytes left after the tag list.
            if (pos != raw.length) {
                OnePassLogger.e(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
                OnePassLogger.d(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
                throw new StatusException(LocalFailCountContext.decode(EMPTY));
            }
            OnePassLogger.d(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
            return instance;
        } catch (IndexOutOfBoundsException ex) { // index exception
            // Index errors from a short or truncated buffer, including subscript errors on raw,
            // are logged and rethrown as StatusException so callers see a single failure type.
            OnePassLogger.e(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY) + ex.getMessage() );
            OnePassLogger.e(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
            OnePassLogger.d(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
            throw new StatusException(GetRegistrationsOut.decode(EMPTY));
        }
    }

    public Short getSequence() {
        return sequence;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    public Byte getType() {
        return type;
    }

    public void setSequence(Short sequence) {
        this.sequence = sequence;
    }

    public Short getMode() {
        return mode;
    }

    /**
     * Stores the caller's array itself; later changes by the caller show up in encode.
     */
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setType(Byte type) {
        this.type = type;
    }

    public void setMode(Short mode) {
        this.mode = mode;
    }

    public Short getStatus() {
        return status;
    }

    /**
     * Stores the array itself; a length other than 9 is caught only later, by validate.
     */
    public void setSerial(byte[] serial) {
        this.serial = serial;
    }

    public void setLimit(Short limit) {
        this.limit = limit;
    }

    /**
     * Adds up the record size in the same order encode writes it, after validate has confirmed
     * that every required field is set, so the sums below can read serial, payload and tagList
     * without null checks.
     */
    public short computeLength() throws StatusException {
        OnePassLogger.d(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
        try {
            validate();
        } catch (StatusException ex) {
            OnePassLogger.e(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY) + ex.getMessage());
            OnePassLogger.d(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
            // The validation failure is logged and rethrown unchanged, so encode receives the
            // original exception.
            throw ex;
        }
        int length = 0;

        // tag and length
        length += 4;

        // type
        // tag and length (short)
        // value (byte)
        length += (BYTES * 2 + BYTE);

        // serial
        // tag and length(short)
        // value
        length += (BYTES * 2 + serial.length);

        // info block
        // tag and length
        // sequence (short)
        // flags (byte)
        // timestamp (int)
        // limit (short)
        // timeout (short)
        // mode (short)
        // status (short)
        length += (BYTES * 2 + BYTES_SHORT + BYTE + BYTES * 2 + BYTES_SHORT + BYTES_SHORT + BYTES_SHORT + BYTES_SHORT);
        // optional data
        // tag and length
        // value
        if (optionalData != null) {
            length += (BYTES * 2 + optionalData.length);
        }

        // entries
        // tag and length
        // value
        if (entries != null) {
            for (int i = 0; i < entries.length; ++i) {
                // Four header bytes are counted here on top of each entry's encodedLength.
                length += BYTES * 2 + entries[i].encodedLength();
            }
        }

        // payload
        length += (BYTES * 2 + payload.length);

        // tag list
        for (int i = 0; i < tagList.length; i++)
        {
            // Each tag-list element costs six bytes: tag, length and a short value.
            length += (BYTES * 2 + BYTES_SHORT);
        }

        OnePassLogger.d(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
        // The cast keeps the low 16 bits, so a total above 32767 comes back negative; a record
        // with an empty payload and one tag comes to 4 + 5 + 13 + 19 + 4 + 6 = 51 bytes.
        return (short) length;
    }

    /**
     * Returns true or throws: optionalData and entries may be null, serial must be exactly 9
     * bytes, and every other field must be set; an empty payload or an empty tagList passes here,
     * although parse requires at least one tag-list record.
     */
    public boolean validate() throws StatusException {
        OnePassLogger.d(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));

        if (type == null)
        {
            OnePassLogger.e(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
            OnePassLogger.d(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
            throw new StatusException(GetRegistrationsOut.decode(EMPTY));
        }

        if ((serial == null) || ((serial.length != 9)))
        {
            OnePassLogger.e(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
            OnePassLogger.d(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
            throw new StatusException(LocalFailCountContext.decode(EMPTY));
        }

        if (sequence == null)
        {
            OnePassLogger.e(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
            OnePassLogger.d(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
            throw new StatusException(GetRegistrationsOut.decode(EMPTY));
        }

        if (flags == null)
        {
            OnePassLogger.e(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
            OnePassLogger.d(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
            throw new StatusException(LocalFailCountContext.decode(EMPTY));
        }

        if (timestamp == null)
        {
            OnePassLogger.e(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
            OnePassLogger.d(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
            throw new StatusException(GetRegistrationsOut.decode(EMPTY));
        }

        if (limit == null)
        {
            OnePassLogger.e(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
            OnePassLogger.d(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
            throw new StatusException(LocalFailCountContext.decode(EMPTY));
        }

        if (timeout == null)
        {
            OnePassLogger.e(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
            OnePassLogger.d(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
            throw new StatusException(GetRegistrationsOut.decode(EMPTY));
        }

        if (mode == null)
        {
            OnePassLogger.e(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
            OnePassLogger.d(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
            throw new StatusException(LocalFailCountContext.decode(EMPTY));
        }

        if (status == null)
        {
            OnePassLogger.e(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
            OnePassLogger.d(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
            throw new StatusException(GetRegistrationsOut.decode(EMPTY));
        }

        if (payload == null)
        {
            OnePassLogger.e(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
            OnePassLogger.d(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
            throw new StatusException(LocalFailCountContext.decode(EMPTY));
        }

        if (tagList == null)
        {
            OnePassLogger.e(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
            OnePassLogger.d(EMPTY, GetRegistrationsOut.decode(EMPTY), LocalFailCountContext.decode(EMPTY));
            throw new StatusException(GetRegistrationsOut.decode(EMPTY));
        }
        OnePassLogger.d(EMPTY, LocalFailCountContext.decode(EMPTY), GetRegistrationsOut.decode(EMPTY));
        return true;
    }

    public Short[] getTagList()
    {
        return tagList;
    }

    public byte[] getOptionalData() {
        return optionalData;
    }

    public Short getTimeout() {
        return timeout;
    }

    public Byte getFlags() {
        return flags;
    }

    public FrameHeader[] getEntries() {
        return entries;
    }

    public Integer getTimestamp() {
        return timestamp;
    }

    /**
     * No length check here; an empty array passes validate and encodes no tag-list records, which
     * parse would then reject.
     */
    public void setTagList(Short[] tagList) {
        this.tagList = tagList;
    }

    public void setOptionalData(byte[] optionalData) {
        this.optionalData = optionalData;
    }

    public void setTimeout(Short timeout) {
        this.timeout = timeout;
    }

    public void setFlags(Byte flags) {
        this.flags = flags;
    }

    public void setEntries(FrameHeader[] entries) {
        this.entries = entries;
    }

    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Interleaves each field with a label from the decode helpers; Arrays.toString and string
        // concatenation both render null as "null", so unset fields print without throwing.
        return LocalFailCountContext.decode(EMPTY) + type +
                GetRegistrationsOut.decode(EMPTY) + Arrays.toString(serial) +
                LocalFailCountContext.decode(EMPTY) + sequence +
                GetRegistrationsOut.decode(EMPTY) + flags +
                LocalFailCountContext.decode(EMPTY) + timestamp +
                GetRegistrationsOut.decode(EMPTY) + limit +
                LocalFailCountContext.decode(EMPTY) + timeout +
                GetRegistrationsOut.decode(EMPTY) + mode +
                LocalFailCountContext.decode(EMPTY) + status +
                GetRegistrationsOut.decode(EMPTY) + Arrays.toString(optionalData) +
                LocalFailCountContext.decode(EMPTY) + Arrays.toString(entries) +
                GetRegistrationsOut.decode(EMPTY) + Arrays.toString(payload) +
                LocalFailCountContext.decode(EMPTY) + Arrays.toString(tagList) +
                GetRegistrationsOut.decode(EMPTY);
    }
}
