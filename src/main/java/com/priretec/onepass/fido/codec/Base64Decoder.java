/*
 * Decodes Base64 text from one input range into the shared output buffer and sets outputLength to
 * the number of bytes written from index 0. Each call starts a fresh decode. White space is
 * skipped and '=' marks the end; any other non-alphabet character, or data after padding, makes
 * process return false.
 */
package com.priretec.onepass.fido.codec;

/**
 * Base64 decoder of Base64Codec. Option 8 selects the URL-safe alphabet. Line breaks and other
 * white space are skipped; padding ends the data. Any other character fails the decoding.
 */
class Base64Decoder extends Base64Coder {
    private final boolean urlSafe;

    Base64Decoder(int options, byte[] output) {
        this.buffer = output;
        this.urlSafe = (options & Base64Codec.OPTION_8) != 0;
    }

    @Override
    public int getOutputSize(int inputLength) {
        // Three bytes come from every four characters, plus slack for a partial final group.
        return inputLength * 3 / 4 + 10;
    }

    @Override
    public boolean process(byte[] in, int inputOffset, int inputLength, boolean finish) {
        int out = 0;
        int bits = 0;
        int count = 0;
        boolean padded = false;
        for (int i = inputOffset; i < inputOffset + inputLength; i++) {
            int c = in[i] & 0xff;
            if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
                continue;
            }
            if (c == '=') {
                padded = true;
                continue;
            }
            int v = value(c);
            // Once '=' has been seen, any further alphabet character fails the input.
            if (v < 0 || padded) {
                return false;
            }
            bits = (bits << 6) | v;
            // Four 6-bit values fill 24 bits, which are written as three bytes from high to low.
            if (++count == 4) {
                buffer[out++] = (byte) (bits >> 16);
                buffer[out++] = (byte) (bits >> 8);
                buffer[out++] = (byte) bits;
                bits = 0;
                count = 0;
            }
        }
        // A lone leftover character holds only 6 bits, too few for a byte. Two leftovers (12 bits)
        // give one byte: in "TQ==", T=19 and Q=16 give bits=1232, and 1232>>4=77. Three leftovers
        // (18 bits) give two bytes: "TWE=" gives bits=79236, which yields 77 and 0x61.
        if (count == 1) {
            return false;
        } else if (count == 2) {
            buffer[out++] = (byte) (bits >> 4);
        } else if (count == 3) {
            buffer[out++] = (byte) (bits >> 10);
            buffer[out++] = (byte) (bits >> 2);
        }
        outputLength = out;
        return true;
    }

    private int value(int c) {
        if (c >= 'A' && c <= 'Z') {
            return c - 'A';
        }
        if (c >= 'a' && c <= 'z') {
            return c - 'a' + 26;
        }
        if (c >= '0' && c <= '9') {
            return c - '0' + 52;
        }
        // Values 62 and 63 come from '-' and '_' when option 8 is set, and from '+' and '/'
        // otherwise.
        if (c == (urlSafe ? '-' : '+')) {
            return 62;
        }
        if (c == (urlSafe ? '_' : '/')) {
            return 63;
        }
        return -1;
    }
}
