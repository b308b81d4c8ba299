/*
 * Converts short and int values to and from little-endian bytes inside caller-supplied byte
 * arrays, reading and writing at given offsets. Each reader wraps the array in a ByteBuffer set to
 * little-endian order, and each writer encodes into a fresh array and copies it in with
 * System.arraycopy. Any failure inside those calls, such as a null array or an offset or length
 * running past the end, is turned into a StatusException. The class holds no state, and every
 * method is static.
 */
package com.priretec.onepass.fido.bytes;

import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.oms.asm.storage.TokenTable;
import com.priretec.onepass.oms.storage.RawKeyHandle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtil {

    /**
     * Reads two bytes at offset, low byte first; for example bytes 0x34, 0x12 give 0x1234.
     */
    public static short readShort(byte[] data, int offset) throws StatusException {
        try {
            return ByteBuffer.wrap(data, offset, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
        } catch (Exception ex) {
            throw new StatusException(TokenTable.decodeString(""));
        }
    }

    /**
     * Returns a new four-byte array with the low byte first, so 1 becomes {1, 0, 0, 0}.
     */
    public static byte[] intToBytes(int value) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(value);
        return buffer.array();
    }

    public static short readShortLE(byte[] source, int offset) throws StatusException {
        try {
            return ByteBuffer.wrap(source, offset, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
        } catch (Exception e2) {
            throw new StatusException(RawKeyHandle.decodeLiteral(""));
        }
    }

    /**
     * Uses the same little-endian encoding as writeShortLE, since both delegate to writeShortAt.
     */
    public static void writeShort(short value, byte[] destination, int offset) {
        writeShortAt(value, destination, offset);
    }

    public static void writeShortLE(short value, byte[] destination, int offset) {
        writeShortAt(value, destination, offset);
    }

    public static byte[] shortToBytes(short value) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(value);
        return buffer.array();
    }

    /**
     * Reads the first four bytes, so input must hold at least four bytes.
     */
    public static int readInt(byte[] input) throws StatusException {
        return readIntAt(input, 0);
    }

    public static int readIntAt(byte[] input, int offset) throws StatusException {
        try {
            return ByteBuffer.wrap(input, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        } catch (Exception ex) {
            throw new StatusException(RawKeyHandle.decodeLiteral(""));
        }
    }

    public static short readShortAtStart(byte[] source) throws StatusException {
        return readShortLE(source, 0);
    }

    public static short readShortAt(byte[] source, int offset) throws StatusException {
        try {
            return ByteBuffer.wrap(source, offset, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
        } catch (Exception e2) {
            throw new StatusException(RawKeyHandle.decodeLiteral(""));
        }
    }

    /**
     * A negative length is rejected before allocation, while a length of zero returns null rather
     * than an empty array, so callers must check for null.
     */
    public static byte[] copyBytes(byte[] source, int offset, int length) throws StatusException {
        if (length < 0) {
            throw new StatusException(RawKeyHandle.decodeLiteral(""));
        }
        if (length == 0) {
            return null;
        }
        try {
            byte[] output = new byte[length];
            System.arraycopy(source, offset, output, 0, length);
            return output;
        } catch (Exception ex) {
            throw new StatusException(TokenTable.decodeString(""));
        }
    }

    public static void writeInt(int value, byte[] destination, int offset) throws StatusException {
        byte[] encoded = intToBytes(value);
        try {
            System.arraycopy(encoded, 0, destination, offset, 4);
        } catch (Exception e2) {
            throw new StatusException(RawKeyHandle.decodeLiteral(""));
        }
    }

    /**
     * The outer catch passes everything to sneakyThrow, so the StatusException escapes although
     * this method declares no throws clause.
     */
    public static void writeShortAt(short value, byte[] destination, int offset) {
        try {
            byte[] encoded = shortToBytes(value);
            try {
                System.arraycopy(encoded, 0, destination, offset, 2);
            } catch (Exception ex) {
                throw new StatusException(TokenTable.decodeString(""));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Copies all of source, so destination needs source.length bytes free starting at offset.
     */
    public static void copyInto(byte[] source, byte[] destination, int offset) throws StatusException {
        try {
            System.arraycopy(source, 0, destination, offset, source.length);
        } catch (Exception ex) {
            throw new StatusException(TokenTable.decodeString(""));
        }
    }

    // Rethrows the given throwable unchanged without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged.
        throw (T) thrown;
    }
}
