package com.priretec.onepass.common.crypto.ks;

import java.io.ByteArrayOutputStream;

/**
 * Minimal DER encoder/decoder used by the KS certificate classes.
 *
 * <p>Decoders ({@code dXXX}) read the element at {@code offset} and return a {@link KSDerType}
 * (see there for the meaning of {@code ret}). Encoders wrap contents octets into a complete
 * element.
 */
public class KSDer {

    private static final int TAG_INTEGER = 0x02;
    private static final int TAG_BIT_STRING = 0x03;
    private static final int TAG_OCTET_STRING = 0x04;
    private static final int TAG_OID = 0x06;
    private static final int TAG_IA5STRING = 0x16;
    private static final int TAG_SEQUENCE = 0x30;
    private static final int TAG_SET = 0x31;

    // ---------------------------------------------------------------- helpers

    /** The byte as an unsigned value. */
    public int cint(byte b) {
        return b & 0xFF;
    }

    /**
     * Compares {@code len} bytes of {@code a} from {@code aOff} with {@code b} from {@code bOff}.
     *
     * @return 0 when equal (and in range), otherwise non-zero
     */
    public int byteCompare(byte[] a, int aOff, byte[] b, int bOff, int len) {
        if (a == null || b == null || len < 0) {
            return -1;
        }
        if (aOff < 0 || bOff < 0 || aOff + len > a.length || bOff + len > b.length) {
            return -1;
        }
        for (int i = 0; i < len; i++) {
            int diff = (a[aOff + i] & 0xFF) - (b[bOff + i] & 0xFF);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /** Compares two whole arrays; 0 when they hold the same bytes. */
    public int byteCompare(byte[] a, byte[] b) {
        if (a == null || b == null) {
            return -1;
        }
        if (a.length != b.length) {
            return a.length - b.length;
        }
        return byteCompare(a, 0, b, 0, a.length);
    }

    // ---------------------------------------------------------------- decoding

    /** Reads tag and length at offset; ret = header length, len = content length. */
    private KSDerType header(byte[] src, int offset, int expectedTag) throws KSException {
        if (src == null || offset < 0 || offset + 2 > src.length) {
            throw new KSException("DER: out of range");
        }
        int tag = src[offset] & 0xFF;
        if (expectedTag >= 0 && tag != expectedTag) {
            throw new KSException("DER: unexpected tag 0x" + Integer.toHexString(tag));
        }
        int first = src[offset + 1] & 0xFF;
        int headerLen;
        int len;
        if (first < 0x80) {
            len = first;
            headerLen = 2;
        } else {
            int n = first & 0x7F;
            if (n == 0 || n > 4 || offset + 2 + n > src.length) {
                throw new KSException("DER: bad length");
            }
            len = 0;
            for (int i = 0; i < n; i++) {
                len = (len << 8) | (src[offset + 2 + i] & 0xFF);
            }
            headerLen = 2 + n;
        }
        if (len < 0 || offset + headerLen + len > src.length) {
            throw new KSException("DER: length beyond data");
        }
        KSDerType t = new KSDerType();
        t.ret = headerLen;
        t.len = len;
        return t;
    }

    private KSDerType primitive(byte[] src, int offset, int tag) throws KSException {
        KSDerType t = header(src, offset, tag);
        t.dest = new byte[t.len];
        System.arraycopy(src, offset + t.ret, t.dest, 0, t.len);
        t.ret += t.len;
        return t;
    }

    public KSDerType dSEQUENCE(byte[] src, int offset) throws KSException {
        return header(src, offset, TAG_SEQUENCE);
    }

    public KSDerType dSET(byte[] src, int offset) throws KSException {
        return header(src, offset, TAG_SET);
    }

    /** Context-specific element [n] (constructed or primitive): header only, contents in dest. */
    public KSDerType dCONTEXTSPECIFIC(byte[] src, int offset) throws KSException {
        KSDerType t = header(src, offset, -1);
        int tag = src[offset] & 0xFF;
        if ((tag & 0xC0) != 0x80) {
            throw new KSException("DER: not context-specific");
        }
        t.spec = tag & 0x1F;
        t.dest = new byte[t.len];
        System.arraycopy(src, offset + t.ret, t.dest, 0, t.len);
        return t;
    }

    public KSDerType dOCTETSTRING(byte[] src, int offset) throws KSException {
        return primitive(src, offset, TAG_OCTET_STRING);
    }

    public KSDerType dBITSTRING(byte[] src, int offset) throws KSException {
        return primitive(src, offset, TAG_BIT_STRING);
    }

    public KSDerType dOBJECTIDENTIFIER(byte[] src, int offset) throws KSException {
        return primitive(src, offset, TAG_OID);
    }

    public KSDerType dIA5STRING(byte[] src, int offset) throws KSException {
        return primitive(src, offset, TAG_IA5STRING);
    }

    public KSDerType dINTEGER(byte[] src, int offset) throws KSException {
        KSDerType t = primitive(src, offset, TAG_INTEGER);
        int value = 0;
        int n = Math.min(t.dest.length, 4);
        int start = t.dest.length - n;
        for (int i = 0; i < n; i++) {
            value = (value << 8) | (t.dest[start + i] & 0xFF);
        }
        if (t.dest.length > 0 && t.dest.length < 4 && (t.dest[0] & 0x80) != 0) {
            value -= 1 << (8 * t.dest.length); // negative, sign-extend
        }
        t.num = value;
        return t;
    }

    // ---------------------------------------------------------------- encoding

    private static byte[] lengthOctets(int len) {
        if (len < 0x80) {
            return new byte[] {(byte) len};
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = 0;
        for (int v = len; v > 0; v >>>= 8) {
            n++;
        }
        out.write(0x80 | n);
        for (int i = n - 1; i >= 0; i--) {
            out.write((len >>> (8 * i)) & 0xFF);
        }
        return out.toByteArray();
    }

    /** A complete element with the given tag around the contents octets. */
    public byte[] encode(int tag, byte[] contents) {
        byte[] body = contents == null ? new byte[0] : contents;
        byte[] len = lengthOctets(body.length);
        byte[] out = new byte[1 + len.length + body.length];
        out[0] = (byte) tag;
        System.arraycopy(len, 0, out, 1, len.length);
        System.arraycopy(body, 0, out, 1 + len.length, body.length);
        return out;
    }

    public byte[] SEQUENCE(byte[] contents) {
        return encode(TAG_SEQUENCE, contents);
    }

    public byte[] SET(byte[] contents) {
        return encode(TAG_SET, contents);
    }

    public byte[] OCTETSTRING(byte[] contents) {
        return encode(TAG_OCTET_STRING, contents);
    }

    public byte[] INTEGER(int value) {
        return encode(TAG_INTEGER, java.math.BigInteger.valueOf(value).toByteArray());
    }

    /** Constructed context-specific element [tag] (explicit tagging). */
    public byte[] CONTEXTSPECIFIC(byte[] contents, byte tag) {
        return encode(0xA0 | (tag & 0x1F), contents);
    }

    /** Primitive context-specific element [tag] (implicit tagging of a primitive type). */
    public byte[] CONTEXTSPECIFIC0(byte[] contents, byte tag) {
        return encode(0x80 | (tag & 0x1F), contents);
    }
}
