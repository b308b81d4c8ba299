package com.priretec.onepass.fido.bytes;

import java.util.Arrays;

/**
 * Byte-array copies, joins and hex text of the ASM's TLV and key code.
 */
public final class ArrayCopier {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private ArrayCopier() {
    }

    /** length bytes of source from offset. */
    public static byte[] copyBytes(byte[] source, int offset, int length) {
        return Arrays.copyOfRange(source, offset, offset + length);
    }

    public static byte[] copy(byte[] source, int offset, int length) {
        return copyBytes(source, offset, length);
    }

    public static byte[] copyRange(byte[] source, int offset, int length) {
        return copyBytes(source, offset, length);
    }

    public static byte[] copyOfRange(byte[] source, int offset, int length) {
        return copyBytes(source, offset, length);
    }

    /** The parts one after the other; null parts are left out. */
    public static byte[] concat(byte[][] parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part == null ? 0 : part.length;
        }
        byte[] out = new byte[length];
        int pos = 0;
        for (byte[] part : parts) {
            if (part != null) {
                System.arraycopy(part, 0, out, pos, part.length);
                pos += part.length;
            }
        }
        return out;
    }

    /** Lower-case hex; "null" for null. */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            out[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }

    public static String bytesToString(byte[] bytes) {
        return toHex(bytes);
    }

    /** Hex text for the log. */
    public static String describe(byte[] bytes) {
        return toHex(bytes);
    }

    public static String toLogString(byte[] bytes) {
        return toHex(bytes);
    }

    public static String toDisplayString(byte[] bytes) {
        return toHex(bytes);
    }
}
