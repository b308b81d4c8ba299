/*
 * Encodes one input range as Base64 into the shared output buffer, sets outputLength, and always
 * returns true. Each full 3-byte group becomes four characters. A 1- or 2-byte tail becomes two or
 * three characters plus '=' padding unless option 1 is set. Unless option 2 is set, a line end
 * follows every 19 groups and also the last partial line.
 */
package com.priretec.onepass.fido.codec;

/**
 * Base64 encoder of Base64Codec. Options: 1 no padding, 2 no line breaks, 4 CRLF line ends,
 * 8 URL-safe alphabet. Lines hold 76 characters (57 input bytes).
 */
class Base64Encoder extends Base64Coder {
    private static final byte[] STANDARD =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
    private static final byte[] URL_SAFE =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes();
    /**
     * Nineteen groups of four characters make the 76-character line from 57 input bytes.
     */
    private static final int LINE_GROUPS = 19;

    public final boolean doPadding;
    public final boolean breakLines;
    public final boolean newLine;
    private final byte[] alphabet;

    Base64Encoder(int options, byte[] output) {
        this.buffer = output;
        this.doPadding = (options & Base64Codec.OPTION_1) == 0;
        this.breakLines = (options & Base64Codec.OPTION_2) == 0;
        this.newLine = (options & Base64Codec.OPTION_4) != 0;
        this.alphabet = (options & Base64Codec.OPTION_8) == 0 ? STANDARD : URL_SAFE;
    }

    @Override
    public int getOutputSize(int inputLength) {
        // The factor 8/5 leaves room above the 4/3 growth for line ends and padding.
        return inputLength * 8 / 5 + 10;
    }

    @Override
    public boolean process(byte[] in, int inputOffset, int inputLength, boolean finish) {
        int out = 0;
        int groups = 0;
        int end = inputOffset + inputLength;
        int i = inputOffset;
        while (i + 3 <= end) {
            int v = ((in[i] & 0xff) << 16) | ((in[i + 1] & 0xff) << 8) | (in[i + 2] & 0xff);
            buffer[out++] = alphabet[(v >> 18) & 0x3f];
            buffer[out++] = alphabet[(v >> 12) & 0x3f];
            buffer[out++] = alphabet[(v >> 6) & 0x3f];
            buffer[out++] = alphabet[v & 0x3f];
            i += 3;
            // groups resets after each line end, so input that is an exact multiple of 57 bytes
            // gets no second line end at the close.
            if (breakLines && ++groups == LINE_GROUPS) {
                out = endLine(out);
                groups = 0;
            }
        }
        int rest = end - i;
        if (rest > 0) {
            // Missing tail bytes count as zero bits. For "Ma", v=0x4D6100 gives indices 19, 22 and
            // 4, so "TWE" plus one '='; for "M", indices 19 and 16 give "TQ==".
            int v = (in[i] & 0xff) << 16;
            if (rest == 2) {
                v |= (in[i + 1] & 0xff) << 8;
            }
            buffer[out++] = alphabet[(v >> 18) & 0x3f];
            buffer[out++] = alphabet[(v >> 12) & 0x3f];
            if (rest == 2) {
                buffer[out++] = alphabet[(v >> 6) & 0x3f];
            }
            if (doPadding) {
                buffer[out++] = '=';
                if (rest == 1) {
                    buffer[out++] = '=';
                }
            }
            // The partial group is counted so that the last line still gets its line end.
            groups++;
        }
        // Empty input yields empty output with no line end.
        if (breakLines && groups > 0) {
            out = endLine(out);
        }
        outputLength = out;
        return true;
    }

    private int endLine(int out) {
        if (newLine) {
            buffer[out++] = '\r';
        }
        buffer[out++] = '\n';
        return out;
    }
}
