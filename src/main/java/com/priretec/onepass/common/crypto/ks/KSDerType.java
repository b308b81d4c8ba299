package com.priretec.onepass.common.crypto.ks;

/**
 * Result of decoding one DER element with {@link KSDer}.
 *
 * <p>For constructed elements (SEQUENCE, SET, context-specific) {@code ret} is the length of the
 * tag and length octets only, so {@code offset + ret} points at the first inner element. For
 * primitive elements (INTEGER, OCTET STRING, OBJECT IDENTIFIER, IA5String) {@code ret} is the
 * length of the whole element, so {@code offset + ret} points past it.
 */
public class KSDerType {
    /** Number of bytes to advance past (see class comment). */
    public int ret;
    /** Length of the contents octets. */
    public int len;
    /** Contents octets of a primitive element (or of a context-specific element). */
    public byte[] dest;
    /** Value of an INTEGER that fits in an int. */
    public int num;
    /** Tag number of a context-specific element. */
    public int spec;
}
