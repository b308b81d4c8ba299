/*
 * Holds a key handle and a public key and converts them to and from one nested tag-length-value
 * record. An outer tag and length wrap a key-handle entry followed by a public-key entry, and each
 * entry has a two-byte tag and a two-byte length. parse walks the input at offsets derived from
 * those lengths, checks every tag and both overall lengths, and stores the values through the
 * setters. serialize sizes its buffer with getEncodedLength, which runs validate first, then
 * writes the same layout and checks that it filled the buffer exactly.
 */
package com.priretec.onepass.oms.sign;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.codec.ValueComparator;
import com.priretec.onepass.fido.bytes.ByteUtil;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.oms.storage.RawKeyHandle;

import java.util.Arrays;

public class KeyHandleData {

    /**
     * Log tag passed to every logger call in this class.
     */
    private static final String TAG = "UserNameKeyHandle";
    /**
     * Both fields stay null until a constructor or setter fills them; validate, and through it
     * getEncodedLength and serialize, refuse to work while either is null.
     */
    private byte[] keyHandle;
    private byte[] publicKey;

    /**
     * Rejects null input with StatusException and checks the layout step by step; for a 16-byte
     * handle and a 65-byte key the array is 93 bytes long, the outer length reads 89, the handle
     * spans offsets 8 to 23, the key tag sits at 24 and the key value starts at 28.
     */
    public static KeyHandleData parse(byte[] keyHandleBytes) throws StatusException {
        OnePassLogger.d(TAG, RegistrationPacket.decode(""), RawKeyHandle.decodeLiteral(""));

        try {
            KeyHandleData handleData = new KeyHandleData();
            if (keyHandleBytes == null) {
                OnePassLogger.e(TAG, RegistrationPacket.decode(""), RawKeyHandle.decodeLiteral(""));
                OnePassLogger.d(TAG, RegistrationPacket.decode(""), RawKeyHandle.decodeLiteral(""));
                throw new StatusException();
            }
            // 0x3802
            int uafv12Tag = ByteUtil.readShortAt(keyHandleBytes, 0);
            // The outer tag must equal 14338, the same value serialize writes first, otherwise
            // parsing stops before any field is read.
            if (uafv12Tag != 14338) {
                OnePassLogger.e(TAG, RegistrationPacket.decode(""), RawKeyHandle.decodeLiteral(""));
                OnePassLogger.d(TAG, RegistrationPacket.decode(""), RawKeyHandle.decodeLiteral(""));
                throw new StatusException(RegistrationPacket.decode(""));
            }

            // 전체 length
            int length = ByteUtil.readShort(keyHandleBytes, 2);
            // The outer length counts only the bytes after its own 4-byte header, so the whole
            // array must be exactly that length plus 4, as in 89 + 4 = 93.
            int uafv12Length = length + 4;
            if (uafv12Length != keyHandleBytes.length) {
                OnePassLogger.e(TAG, RawKeyHandle.decodeLiteral(""), RegistrationPacket.decode(""));
                OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), RegistrationPacket.decode(""));
                throw new StatusException(RawKeyHandle.decodeLiteral(""));
            }

            // key handle
            int keyHandleTag = ByteUtil.readShortAt(keyHandleBytes, 4);
            if (keyHandleTag != 10246) {
                OnePassLogger.e(TAG, RegistrationPacket.decode(""), RawKeyHandle.decodeLiteral(""));
                OnePassLogger.d(TAG, RegistrationPacket.decode(""), RawKeyHandle.decodeLiteral(""));
                throw new StatusException(RegistrationPacket.decode(""));
            }
            // The key-handle length sits right after its tag at offset 6, and its value starts at
            // offset 8, right after that 4-byte header.
            length = ByteUtil.readShort(keyHandleBytes, 6);
            // value 부분
            handleData.setKeyHandle(ByteUtil.copyBytes(keyHandleBytes, 8, length));

            // public key
            int publicKeyTagOffset = length + 8;
            int publicKeyTag = ByteUtil.readShortAt(keyHandleBytes, publicKeyTagOffset);
            if (publicKeyTag != 10241) {
                OnePassLogger.e(TAG, RawKeyHandle.decodeLiteral(""), RegistrationPacket.decode(""));
                OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), RegistrationPacket.decode(""));
                throw new StatusException(RawKeyHandle.decodeLiteral(""));
            }
            length = ByteUtil.readShort(keyHandleBytes, publicKeyTagOffset + 2);
            // value 부분
            int publicKeyOffset = publicKeyTagOffset + 4;
            handleData.setPublicKey(ByteUtil.copyBytes(keyHandleBytes, publicKeyOffset, length));

            // length 체크
            int suppDataLength = length + 4;
            // The public-key entry has to end exactly at the end of the array, so any trailing
            // bytes or a short key are rejected: 65 + 4 + 24 = 93.
            if (suppDataLength + publicKeyTagOffset != keyHandleBytes.length) {
                OnePassLogger.e(TAG, RegistrationPacket.decode(""), RawKeyHandle.decodeLiteral(""));
                OnePassLogger.d(TAG, RegistrationPacket.decode(""), RawKeyHandle.decodeLiteral(""));
                throw new StatusException(RegistrationPacket.decode(""));
            }

            return handleData;
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, RawKeyHandle.decodeLiteral(""),
                    RegistrationPacket.decode("") + e.getMessage());
            OnePassLogger.e(TAG, RawKeyHandle.decodeLiteral(""), RegistrationPacket.decode(""));
            OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), RegistrationPacket.decode(""));
            throw new StatusException(RawKeyHandle.decodeLiteral(""));
        }
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public KeyHandleData() {
    }

    /**
     * Stores the given arrays by reference, without copying them.
     */
    public KeyHandleData(byte[] keyHandle, byte[] publicKey) {
        this.keyHandle = keyHandle;
        this.publicKey = publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Runs validate first so that a missing field shows up as StatusException rather than a
     * NullPointerException when .length is read.
     */
    public short getEncodedLength() throws StatusException {
        OnePassLogger.d(TAG, RegistrationPacket.decode(""), RawKeyHandle.decodeLiteral(""));
        try {
            validate();
        } catch (StatusException e) {
            OnePassLogger.e(TAG, RegistrationPacket.decode(""), RawKeyHandle.decodeLiteral("") + e.getMessage());
            OnePassLogger.d(TAG, RegistrationPacket.decode(""), RawKeyHandle.decodeLiteral(""));
            throw e;
        }

        // 전체 tag + length
        short length = 4;
        // Each entry adds its 4-byte tag-and-length header plus its value, so a 16-byte handle and
        // a 65-byte key give 4 + 20 + 69 = 93; the sum is held in a short, so totals above 32767
        // wrap.
        length += (short) (4 + keyHandle.length);
        length += (short) (4 + publicKey.length);
        OnePassLogger.d(TAG, RegistrationPacket.decode(""), RawKeyHandle.decodeLiteral(""));
        return length;
    }

    /**
     * Checks keyHandle before publicKey, so when both are missing the keyHandle error is the one
     * reported; it either returns true or throws, never returning false.
     */
    public boolean validate() throws StatusException {
        OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), RegistrationPacket.decode(""));

        if (keyHandle == null) {
            OnePassLogger.e(TAG, RawKeyHandle.decodeLiteral(""), RegistrationPacket.decode(""));
            OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), RegistrationPacket.decode(""));
            throw new StatusException(RawKeyHandle.decodeLiteral(""));
        } else if (publicKey == null) {
            OnePassLogger.e(TAG, RegistrationPacket.decode(""), RawKeyHandle.decodeLiteral(""));
            OnePassLogger.d(TAG, RegistrationPacket.decode(""), RawKeyHandle.decodeLiteral(""));
            throw new StatusException(RegistrationPacket.decode(""));
        }

        OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), RegistrationPacket.decode(""));
        return true;
    }

    /**
     * Allocates exactly getEncodedLength bytes and writes the outer header, then the key-handle
     * entry, then the public-key entry, advancing pos by each piece's size.
     */
    public byte[] serialize() throws StatusException {
        OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), RegistrationPacket.decode(""));
        try {
            short pos = 0;
            final short capacity = getEncodedLength();
            byte[] buffer = new byte[capacity];

            int uafv12Tag = 14338;
            // Tags are written with writeShortLE and lengths with writeShort, mirroring parse,
            // which reads tags with readShortAt and lengths with readShort.
            ByteUtil.writeShortLE((short) uafv12Tag, buffer, pos);
            pos += 2;
            // The outer length excludes its own 4-byte header, as in 93 - 4 = 89, which parse adds
            // back when it checks the total.
            int uafv12valueLen = capacity - 4;
            ByteUtil.writeShort((short) uafv12valueLen, buffer, pos);
            pos += 2;

            // key handle
            int keyHandleTag = 10246;
            ByteUtil.writeShortLE((short) keyHandleTag, buffer, pos);
            pos += 2;
            ByteUtil.writeShort((short) keyHandle.length, buffer, pos);
            pos += 2;
            ByteUtil.copyInto(keyHandle, buffer, pos);
            pos += keyHandle.length;

            // public key
            int publicKeyTag = 10241;
            ByteUtil.writeShortLE((short) publicKeyTag, buffer, pos);
            pos += 2;
            ByteUtil.writeShort((short) publicKey.length, buffer, pos);
            pos += 2;
            ByteUtil.copyInto(publicKey, buffer, pos);
            pos += publicKey.length;

            // The final write position must equal the computed capacity, which confirms that the
            // layout written matches the size that getEncodedLength computed.
            if (pos != capacity) {
                OnePassLogger.e(TAG, RawKeyHandle.decodeLiteral(""), RegistrationPacket.decode(""));
                OnePassLogger.d(TAG, RawKeyHandle.decodeLiteral(""), RegistrationPacket.decode(""));
                throw new StatusException(RawKeyHandle.decodeLiteral(""));
            }

            OnePassLogger.d(TAG, RegistrationPacket.decode(""), RawKeyHandle.decodeLiteral(""));
            return buffer;
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, RegistrationPacket.decode(""), RawKeyHandle.decodeLiteral(""));
            OnePassLogger.d(TAG, RegistrationPacket.decode(""), RawKeyHandle.decodeLiteral(""));
            throw new StatusException(RegistrationPacket.decode(""));
        }
    }

    /**
     * Two instances match only when the other is non-null and both the key-handle bytes and the
     * public-key bytes compare equal through ValueComparator, checked in that order.
     */
    public boolean matches(KeyHandleData authenticator) {
        if (authenticator == null) {
            return false;
        } else if (!ValueComparator.equalsBytes(this.keyHandle,
                authenticator.getKeyHandle())) {
            return false;
        } else {
            if (!ValueComparator.equalsBytes(this.publicKey,
                    authenticator.getPublicKey())) {
                return false;
            }
        }
        return true;
    }

    public void setKeyHandle(byte[] keyHandle) {
        this.keyHandle = keyHandle;
    }

    public byte[] getKeyHandle() {
        return keyHandle;
    }

    @Override
    public String toString() {
        // Joins decoded literal fragments with Arrays.toString of both fields, which prints "null"
        // for a field that has not been set.
        return RegistrationPacket.decode("")
                + Arrays.toString(keyHandle)
                + RawKeyHandle.decodeLiteral("")
                + Arrays.toString(publicKey) + RegistrationPacket.decode("");
    }

    /** The user name: the value of the record's first field (tag 0x2806, TAG_USERNAME). */
    public byte[] getUserName() {
        // Returns the same array that keyHandle holds, so a change made through either accessor is
        // visible through both.
        return keyHandle;
    }
}
