/*
 * Builds and reads a binary register command made of a four-byte command header followed by
 * tag-length-value elements. encode first calls computeSize, which runs validate so every required
 * field is set. It then writes the header, a one-byte type element, an optional extra element, the
 * nonce, token, two-byte mode and data elements, and an optional trailer element, and checks that
 * the written length equals the computed one. parse walks the same layout in the same order,
 * checks each tag and the declared total length, and fills a new instance through its setters.
 * Both methods turn an IndexOutOfBoundsException into a StatusException.
 */
package com.priretec.onepass.oms.sign;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.bytes.ByteUtil;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.oms.asm.command.RegisterIn;
import com.priretec.onepass.oms.storage.RawKeyHandle;

import java.util.Arrays;

/**
 * Holds the fields of one command; type and mode are boxed so validate can tell an unset value
 * from zero.
 */
public class RegisterCmd {
    private static final String TAG = "RegisterCmd";

    /**
     * PAYLOAD_HEADER_SIZE is the value length of the type element (one byte), HEADER_SIZE is the
     * command header's two-byte tag plus two-byte length, and TAG_HEADER_SIZE is the tag plus
     * length that precedes every element's value.
     */
    private static final short PAYLOAD_HEADER_SIZE = 1;
    private static final short HEADER_SIZE = 4;
    private static final short TAG_HEADER_SIZE = 4;

    private static final short TAG_Z = (short) 10253;
    private static final short TAG_1 = (short) 11786;
    private static final short TAG_2 = (short) 10246;
    private static final short TAG_3 = (short) 10244;
    private static final short TAG_4 = (short) 10247;
    private static final short TAG_5 = (short) 10245;

    /**
     * extra and trailer are optional and may stay null; the other fields must be set before encode
     * or computeSize, because validate rejects a null in any of them.
     */
    private Byte type;
    private byte[] nonce;
    private Short mode;
    private byte[] data;
    private byte[] token;
    private byte[] extra;
    private byte[] trailer;

    // XORs the characters with two alternating keys, starting from the last one.
    public static String decode(String s) {
        int length = s.length();
        char[] chars = new char[length];
        // Walks from the end two characters at a time: for a three-character string, index 2 is
        // XORed with 0x73, index 1 with 0x5b and index 0 with 0x73, so the last character always
        // takes 0x73 whatever the length.
        int i = length - 1;
        while (i >= 0) {
            char current = s.charAt(i);
            int previous = i - 1;
            chars[i] = (char) (current ^ 0x73);
            // When the current index is 0 there is no partner character, so the loop stops here
            // instead of writing to index -1.
            if (previous < 0) {
                break;
            }
            i -= 2;
            chars[previous] = (char) (s.charAt(previous) ^ 0x5b);
        }
        return new String(chars);
    }

    /**
     * Getters and setters pass the array reference itself, not a copy, so a caller that changes a
     * returned or supplied array changes what a later encode writes.
     */
    public byte[] getNonce() {
        return nonce;
    }

    public byte[] getToken() {
        return token;
    }

    public byte[] getTrailer() {
        return trailer;
    }

    public byte[] encode() throws StatusException {
        OnePassLogger.d(TAG, RegisterIn.decode(""), RawKeyHandle.decode(""));

        try {

            // computeSize runs validate first, so from here on type, nonce, token, mode and data
            // are known to be non-null and the unboxing and length reads below cannot hit a null.
            int totalSize = computeSize();
            byte[] output = new byte[totalSize];
            int offset = 0;

            // Encode command header
            ByteUtil.writeShortLE((short) 13314, output, offset);
            offset += 2;
            // The length field counts everything after the four-byte command header; a total of 85
            // bytes gives a written length of 81, which is what parse compares against the input
            // length.
            int payloadSize = totalSize - HEADER_SIZE;
            ByteUtil.writeShort((short) payloadSize, output, offset);
            offset += 2;

            // Encode payload header
            ByteUtil.writeShortLE(TAG_Z, output, offset);
            offset += 2;
            // The type element's declared length is the constant one byte, and parse rejects any
            // other value.
            ByteUtil.writeShort((short) PAYLOAD_HEADER_SIZE, output, offset);
            offset += 2;
            output[offset] = type;
            offset++;

            // Encode extra
            if (extra != null) {
                ByteUtil.writeShortLE(TAG_3, output, offset);
                offset += 2;
                ByteUtil.writeShort((short) extra.length, output, offset);
                offset += 2;
                ByteUtil.copyInto(extra, output, offset);
                offset += extra.length;
            }

            // Encode nonce
            ByteUtil.writeShortLE(TAG_1, output, offset);
            offset += 2;
            ByteUtil.writeShort((short) nonce.length, output, offset);
            offset += 2;
            ByteUtil.copyInto(nonce, output, offset);
            offset += nonce.length;

            // Encode token
            ByteUtil.writeShortLE(TAG_2, output, offset);
            offset += 2;
            ByteUtil.writeShort((short) token.length, output, offset);
            offset += 2;
            ByteUtil.copyInto(token, output, offset);
            offset += token.length;

            // Encode mode
            ByteUtil.writeShortLE(TAG_4, output, offset);
            offset += 2;
            // The mode element always declares length 2, matching the two bytes computeSize
            // reserves for its value.
            ByteUtil.writeShort((short) 2, output, offset);
            offset += 2;
            ByteUtil.writeShortAt(mode, output, offset);
            offset += 2;

            // Encode data
            ByteUtil.writeShortLE(TAG_5, output, offset);
            offset += 2;
            ByteUtil.writeShort((short) data.length, output, offset);
            offset += 2;
            ByteUtil.copyInto(data, output, offset);
            offset = offset + data.length;


            // Encode trailer
            if (trailer != null) {
                ByteUtil.writeShortLE((short) 10243, output, offset);
                offset += 2;
                ByteUtil.writeShort((short) trailer.length, output, offset);
                offset += 2;
                ByteUtil.copyInto(trailer, output, offset);
                offset += trailer.length;
            }

            // A mismatch means the element writes and computeSize disagree, so the buffer is not
            // returned.
            if (offset != totalSize) {
                OnePassLogger.e(TAG, RegisterIn.decode(""), RawKeyHandle.decode(""));
                OnePassLogger.d(TAG, RegisterIn.decode(""), RawKeyHandle.decode(""));
                throw new StatusException(RegisterIn.decode(""));
            }
            OnePassLogger.d(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));

            return output;
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, RawKeyHandle.decode(""), RegisterIn.decode("") + e.getMessage());
            OnePassLogger.e(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
            OnePassLogger.d(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
            throw new StatusException(RawKeyHandle.decode(""));
        }
    }

    public static RegisterCmd parse(byte[] input) throws StatusException {
        OnePassLogger.d(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));

        try {

            RegisterCmd cmd = new RegisterCmd();

            // A null input is rejected before any read, with a StatusException that carries no
            // message.
            if (input == null) {

                OnePassLogger.e(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
                OnePassLogger.d(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
                throw new StatusException();
            }

            int offset = 0;

            // Process command header
            int header = ByteUtil.readShortAt(input, offset);
            offset += 2;
            // The first two bytes must equal the same command tag that encode writes.
            if (header != 13314) {

                OnePassLogger.e(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
                OnePassLogger.d(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
                throw new StatusException(RawKeyHandle.decode(""));
            }
            int size = ByteUtil.readShort(input, offset);
            offset += 2;
            int payloadSize = size;
            int totalSize = payloadSize + HEADER_SIZE;
            // The declared payload length plus the four header bytes must equal the input length
            // exactly, so truncated or padded input fails here before any element is read.
            if (totalSize != input.length) {

                OnePassLogger.e(TAG, RegisterIn.decode(""), RawKeyHandle.decode(""));
                OnePassLogger.d(TAG, RegisterIn.decode(""), RawKeyHandle.decode(""));
                throw new StatusException(RegisterIn.decode(""));
            }

            // Process payload header
            int ztag = ByteUtil.readShortAt(input, offset);
            offset += 2;
            if (ztag != TAG_Z) {

                OnePassLogger.e(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
                OnePassLogger.d(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
                throw new StatusException(RawKeyHandle.decode(""));
            }
            int payloadHeaderSize = ByteUtil.readShortAt(input, offset);
            offset += 2;
            if (payloadHeaderSize != PAYLOAD_HEADER_SIZE) {
                OnePassLogger.e(TAG, RegisterIn.decode(""), RawKeyHandle.decode(""));
                OnePassLogger.d(TAG, RegisterIn.decode(""), RawKeyHandle.decode(""));
                throw new StatusException(RegisterIn.decode(""));
            }
            cmd.setType(input[offset]);
            offset++;

            // Process extra
            int tag = ByteUtil.readShortAt(input, offset);

            if (tag == TAG_3) {

                offset += 2;
                size = ByteUtil.readShortAt(input, offset);
                offset += 2;
                cmd.setExtra(ByteUtil.copyBytes(input, offset, size));
                offset += size;

                // After extra is consumed the next tag is read into the same variable, so the
                // nonce check below works on both paths.
                tag = ByteUtil.readShortAt(input, offset);
            }

            // Process nonce
            if (tag != TAG_1) {

                OnePassLogger.e(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
                OnePassLogger.d(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
                throw new StatusException(RawKeyHandle.decode(""));
            }
            offset += 2;
            size = ByteUtil.readShortAt(input, offset);
            offset += 2;
            cmd.setNonce(ByteUtil.copyBytes(input, offset, size));
            offset = offset + size;

            // Process token
            tag = ByteUtil.readShortAt(input, offset);
            if (tag != TAG_2) {

                OnePassLogger.e(TAG, RegisterIn.decode(""), RawKeyHandle.decode(""));
                OnePassLogger.d(TAG, RegisterIn.decode(""), RawKeyHandle.decode(""));
                throw new StatusException(RegisterIn.decode(""));
            }
            offset += 2;
            size = ByteUtil.readShortAt(input, offset);
            offset += 2;
            cmd.setToken(ByteUtil.copyBytes(input, offset, size));
            offset = offset + size;

            // Process mode
            tag = ByteUtil.readShortAt(input, offset);
            if (tag != TAG_4) {

                OnePassLogger.e(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
                OnePassLogger.d(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
                throw new StatusException(RawKeyHandle.decode(""));
            }
            offset += 2;
            // The mode value is read as two bytes whatever length is declared, but offset moves by
            // the declared length, so a longer mode element is skipped over whole.
            size = ByteUtil.readShortAt(input, offset);
            offset += 2;
            cmd.setMode((Short) ByteUtil.readShortLE(input, offset));
            offset += size;

            // Process data
            tag = ByteUtil.readShortAt(input, offset);
            if (tag != TAG_5) {

                OnePassLogger.e(TAG, RegisterIn.decode(""), RawKeyHandle.decode(""));
                OnePassLogger.d(TAG, RegisterIn.decode(""), RawKeyHandle.decode(""));
                throw new StatusException(RegisterIn.decode(""));
            }
            offset += 2;
            size = ByteUtil.readShortAt(input, offset);
            offset += 2;
            cmd.setData(ByteUtil.copyBytes(input, offset, size));
            offset += size;

            // Input that ends right after the data element has no trailer; the trailer is set to
            // null explicitly and the command is returned.
            if (offset == input.length) {
                OnePassLogger.w(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
                cmd.setTrailer(null);
                OnePassLogger.d(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
                return cmd;
            }

            tag = ByteUtil.readShortAt(input, offset);
            // Any bytes left after data must start with the trailer tag, otherwise the input is
            // rejected.
            if (tag != (short) '\u2803') {
                OnePassLogger.e(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
                OnePassLogger.d(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
                throw new StatusException(RawKeyHandle.decode(""));
            }
            offset += 2;
            size = ByteUtil.readShortAt(input, offset);
            offset += 2;
            cmd.setTrailer(ByteUtil.copyBytes(input, offset, size));
            // size now holds the trailer's end offset, so the check below rejects any bytes left
            // after the trailer.
            size += offset;

            if (size != input.length) {

                OnePassLogger.e(TAG, RegisterIn.decode(""), RawKeyHandle.decode(""));
                OnePassLogger.d(TAG, RegisterIn.decode(""), RawKeyHandle.decode(""));
                throw new StatusException(RegisterIn.decode(""));
            }

            OnePassLogger.d(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
            return cmd;

        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, RawKeyHandle.decode(""), RegisterIn.decode("") + e.getMessage());
            OnePassLogger.e(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
            OnePassLogger.d(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
            throw new StatusException(RawKeyHandle.decode(""));
        }
    }

    public void setNonce(byte[] nonce) {
        this.nonce = nonce;
    }

    public void setExtra(byte[] extra) {
        this.extra = extra;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setToken(byte[] token) {
        this.token = token;
    }

    /**
     * Checks the required fields in a fixed order and throws on the first one that fails; extra
     * and trailer are not checked because they are optional. It never returns false, since every
     * failure is an exception.
     */
    public boolean validate() throws StatusException {
        OnePassLogger.d(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));

        if (type == null) {
            OnePassLogger.e(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
            OnePassLogger.d(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
            throw new StatusException(RawKeyHandle.decode(""));
        }

        if (nonce == null) {
            OnePassLogger.e(TAG, RegisterIn.decode(""), RawKeyHandle.decode(""));
            OnePassLogger.d(TAG, RegisterIn.decode(""), RawKeyHandle.decode(""));
            throw new StatusException(RegisterIn.decode(""));
        }

        if (token == null) {
            OnePassLogger.e(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
            OnePassLogger.d(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
            throw new StatusException(RawKeyHandle.decode(""));
        }

        if (mode == null) {
            OnePassLogger.e(TAG, RegisterIn.decode(""), RawKeyHandle.decode(""));
            OnePassLogger.d(TAG, RegisterIn.decode(""), RawKeyHandle.decode(""));
            throw new StatusException(RegisterIn.decode(""));
        }

        // The unboxed mode must be exactly one of these two values; any other value fails even
        // though it would encode without error.
        if (mode != 0x3e07 && mode != 0x3e08) {
            OnePassLogger.e(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
            OnePassLogger.d(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
            throw new StatusException(RawKeyHandle.decode(""));
        }

        if (data == null) {
            OnePassLogger.e(TAG, RegisterIn.decode(""), RawKeyHandle.decode(""));
            OnePassLogger.d(TAG, RegisterIn.decode(""), RawKeyHandle.decode(""));
            throw new StatusException(RegisterIn.decode(""));
        }

        OnePassLogger.d(TAG, RawKeyHandle.decode(""), RegisterIn.decode(""));
        return true;
    }

    /**
     * Returns the exact byte count encode will write; a failure from validate is logged and
     * rethrown unchanged, so an invalid command never gets a size.
     */
    public short computeSize() throws StatusException {
        OnePassLogger.d(TAG, RegisterIn.decode(""), RawKeyHandle.decode(""));

        try {
            validate();
        } catch (StatusException e) {
            OnePassLogger.e(TAG, RegisterIn.decode(""), RawKeyHandle.decode("") + e.getMessage());
            OnePassLogger.d(TAG, RegisterIn.decode(""), RawKeyHandle.decode(""));
            throw e;
        }

        // Each element costs its four-byte tag and length plus its value; for a 32-byte nonce,
        // 16-byte token and 10-byte data with no extra or trailer, the total is 4 + (4+1) + (4+32)
        // + (4+16) + (4+2) + (4+10) = 85.
        short size = 0;
        size += HEADER_SIZE;
        size += TAG_HEADER_SIZE + PAYLOAD_HEADER_SIZE;
        if (extra != null) {
            size += TAG_HEADER_SIZE + extra.length;
        }
        size += TAG_HEADER_SIZE + nonce.length;
        size += TAG_HEADER_SIZE + token.length;
        size += TAG_HEADER_SIZE + 2;
        size += TAG_HEADER_SIZE + data.length;

        if (trailer != null) {
            size += TAG_HEADER_SIZE + trailer.length;
        }

        OnePassLogger.d(TAG, RegisterIn.decode(""), RawKeyHandle.decode(""));
        return size;
    }

    /**
     * Sums a measure different from computeSize: 2 plus length for each of nonce, data and token,
     * 4 plus length for trailer and extra, and nothing for type or mode, with null fields adding
     * 0. For a 32-byte nonce, 10-byte data and 16-byte token alone it returns 34 + 12 + 18 = 64.
     * It does not call validate, so it works on a partly filled command.
     */
    public short computeLength() {
        OnePassLogger.d(TAG, RegisterIn.decode(""), RawKeyHandle.decode(""));
        short length = 0;

        if (nonce != null) {
            length += 2 + nonce.length;
        }
        if (data != null) {
            length += 2 + data.length;
        }
        if (token != null) {
            length += 2 + token.length;
        }
        if (trailer != null) {
            length += 4 + trailer.length;
        }
        if (extra != null) {
            length += 4 + extra.length;
        }

        OnePassLogger.d(TAG, RegisterIn.decode(""), RawKeyHandle.decode(""));
        return length;
    }

    public Short getMode() {
        return this.mode;
    }

    public void setType(Byte type) {
        this.type = type;
    }

    public void setTrailer(byte[] trailer) {
        this.trailer = trailer;
    }

    public Byte getType() {
        return this.type;
    }

    public byte[] getData() {
        return this.data;
    }

    public void setMode(Short mode) {
        this.mode = mode;
    }

    public byte[] getExtra() {
        return this.extra;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for an unset array, and string concatenation does the same
        // for an unset type or mode, so an incomplete command can still be printed.
        return RegisterIn.decode("") +
                type +
                RawKeyHandle.decode("") + Arrays.toString(nonce) +
                RegisterIn.decode("") + Arrays.toString(data) +
                RawKeyHandle.decode("") + Arrays.toString(token) +
                RegisterIn.decode("") + Arrays.toString(trailer) +
                RawKeyHandle.decode("") + Arrays.toString(extra) +
                RegisterIn.decode("") + mode +
                RawKeyHandle.decode("");
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String xorDecode(String value) {
        return value;
    }
}
