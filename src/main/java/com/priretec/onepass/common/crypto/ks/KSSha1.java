/*
 * Computes SHA-1 incrementally. Input bytes gather into 4-byte big-endian words, and every 16
 * words processBlock compresses into five chaining values. finish appends 0x80, zero bytes to a
 * word boundary and the 64-bit bit length. doFinal writes the state as 20 big-endian bytes and
 * then resets, so one instance can hash successive messages but only one at a time.
 */
package com.priretec.onepass.common.crypto.ks;

public class KSSha1 {

    /**
     * Number of words filled in the current block, 0 to 16.
     */
    private int wordIndex;
    private int hashState0;
    private int hashState1;
    private int hashState2;
    private int hashState3;
    private int hashState4;
    /**
     * The first 16 entries hold the block; entries 16 to 79 are the schedule expanded in
     * processBlock.
     */
    private int[] messageWords = new int[80];

    private byte[] buffer = new byte[4];
    private int bufferLength;

    /**
     * Total bytes hashed, turned into the bit length in finish.
     */
    private long byteCount;

    private static final int round1Constant = 0x5A827999;
    private static final int round2Constant = 0x6ED9EBA1;
    private static final int round3Constant = 0x8F1BBCDC;
    private static final int round4Constant = 0xCA62C1D6;

    private static final int digestLength = 20;

    private int rotateLeft(int x, int n) {
        return x << n | x >>> (32 - n);
    }

    public void update(byte in) {
        buffer[bufferLength++] = in;
        if (bufferLength == buffer.length) {
            addWord(buffer, 0);
            bufferLength = 0;
        }
        byteCount++;
    }

    private int parity(int x, int y, int z) {
        return x ^ y ^ z;
    }

    public void addWord(byte[] in, int inOff) {
        messageWords[wordIndex++] = (in[inOff] & 0xff) << 24
                | (in[inOff + 1] & 0xff) << 16
                | (in[inOff + 2] & 0xff) << 8
                | (in[inOff + 3] & 0xff);
        if (wordIndex == 16) processBlock();
    }

    private void writeInt(int n, byte[] out, int outOff) {
        out[outOff] = (byte) (n >>> 24);
        out[outOff + 1] = (byte) (n >>> 16);
        out[outOff + 2] = (byte) (n >>> 8);
        out[outOff + 3] = (byte) (n);
    }

    public void update(byte[] in, int inOff, int len) {

        // Drains a partial word first so the bulk loop can read aligned words straight from in;
        // leftover bytes then go through the single-byte path.
        while ((bufferLength != 0) && (len > 0)) {
            update(in[inOff]);
            inOff++;
            len--;
        }
        while (len > buffer.length) {
            addWord(in, inOff);
            inOff += buffer.length;
            len -= buffer.length;
            // addWord does not count bytes, so the count is kept here.
            byteCount += buffer.length;
        }
        while (len > 0) {
            update(in[inOff]);
            inOff++;
            len--;
        }
    }

    /**
     * If the 0x80 padding left more than 14 words filled, that block is processed first
     * (processBlock zeroes it), so the length always lands in words 14 and 15 of a block. Example:
     * 56 bytes pad to 15 words, forcing an extra block.
     */
    public void appendLength(long bitLength) {
        if (wordIndex > 14) processBlock();
        messageWords[14] = (int) (bitLength >>> 32);
        messageWords[15] = (int) (bitLength & 0xffffffff);
    }

    public void processBlock() {
        // Schedule rule: W[i] = ROTL1(W[i-3] ^ W[i-8] ^ W[i-14] ^ W[i-16]).
        for (int i = 16; i <= 79; i++) {
            messageWords[i] = rotateLeft(messageWords[i - 3]
                            ^ messageWords[i - 8]
                            ^ messageWords[i - 14]
                            ^ messageWords[i - 16],
                    1);
        }
        int a = hashState0;
        int b = hashState1;
        int c = hashState2;
        int d = hashState3;
        int e = hashState4;
        int idx = 0;
        // Four stages of 20 steps use choose, parity, majority and parity with their own
        // constants, each step shifting the five working values.
        for (int i = 0; i < 20; i++) {
            int t = rotateLeft(a, 5) + choose(b, c, d) + e + round1Constant + messageWords[idx];
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = t;
            idx++;
        }
        for (int i = 0; i < 20; i++) {
            int t = rotateLeft(a, 5) + parity(b, c, d) + e + round2Constant + messageWords[idx];
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = t;
            idx++;
        }
        for (int i = 0; i < 20; i++) {
            int t = rotateLeft(a, 5) + majority(b, c, d) + e + round3Constant + messageWords[idx];
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = t;
            idx++;
        }
        for (int i = 0; i < 20; i++) {
            int t = rotateLeft(a, 5) + parity(b, c, d) + e + round4Constant + messageWords[idx];
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = t;
            idx++;
        }
        hashState0 += a;
        hashState1 += b;
        hashState2 += c;
        hashState3 += d;
        hashState4 += e;
        wordIndex = 0;
        // Clearing leaves zeros in any words the final padded block does not fill.
        for (int i = 0; i != messageWords.length; i++) messageWords[i] = 0;
    }

    public KSSha1() {
        reset();
    }

    private int choose(int b, int c, int d) {
        return (b & c) | ((~b) & d);
    }

    private int majority(int b, int c, int d) {
        return (b & c) | (b & d) | (c & d);
    }

    public byte[] digest(byte[] in) {
        byte[] out = new byte[digestLength];
        update(in, 0, in.length);
        doFinal(out, 0);
        return out;
    }

    public void digestOut(byte[] out, byte[] in) {
        update(in, 0, in.length);
        doFinal(out, 0);
    }

    /**
     * Needs 20 bytes of room at outOff in out; returns 20 and resets the instance.
     */
    public int doFinal(byte[] out, int outOff) {
        finish();
        writeInt(hashState0, out, outOff);
        writeInt(hashState1, out, outOff + 4);
        writeInt(hashState2, out, outOff + 8);
        writeInt(hashState3, out, outOff + 12);
        writeInt(hashState4, out, outOff + 16);
        reset();
        return digestLength;
    }

    public void finish() {
        // Captured before the padding bytes below also raise byteCount.
        long bitLength = (byteCount << 3);

        update((byte) 128);
        while (bufferLength != 0) update((byte) 0);

        appendLength(bitLength);
        processBlock();
    }

    public void reset() {
        byteCount = 0;
        bufferLength = 0;
        for (int i = 0; i < buffer.length; i++) buffer[i] = 0;
        // SHA-1 initial chaining values.
        hashState0 = 0x67452301;
        hashState1 = 0xefcdab89;
        hashState2 = 0x98badcfe;
        hashState3 = 0x10325476;
        hashState4 = 0xc3d2e1f0;
        wordIndex = 0;
        for (int i = 0; i != messageWords.length; i++) messageWords[i] = 0;
    }
}
