package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import cipher.CipherSpec;

/**
 * The 20-byte header in front of every frame the client sends to the tunnel gateway, little-endian:
 * the frame type (2 bytes: 0 for a data frame, {@link CipherSpec#getValue()} of the type otherwise),
 * the length of the frame body that follows (2 bytes), and the session key (16 bytes, zero-padded;
 * all zero when the frame carries none).
 */
public final class KeyEncoder {

    public static final int SIZE = 20;
    public static final int KEY_SIZE = 16;

    public final CipherSpec type;
    public final byte[] key;
    /** Length of the frame body after this header; set by the sender before {@link #toBytes()}. */
    public short packetLength;

    public KeyEncoder(byte[] key, CipherSpec type) {
        this.type = type;
        this.key = new byte[KEY_SIZE];
        if (key != null) {
            System.arraycopy(key, 0, this.key, 0, Math.min(key.length, KEY_SIZE));
        }
    }

    /** A header without a key, e.g. the keep-alive frame's. */
    public KeyEncoder(CipherSpec type) {
        this(null, type);
    }

    public byte[] toBytes() {
        ByteBuffer out = ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN);
        out.putShort((short) (type == null ? 0 : type.getValue()));
        out.putShort(packetLength);
        out.put(key);
        return out.array();
    }
}
