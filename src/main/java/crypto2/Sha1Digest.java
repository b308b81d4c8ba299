/*
 * Incremental SHA-1 state that the caller drives through its public fields. update stores single
 * bytes in xBuf and passes each full group of four to processWord, which packs them big-endian and
 * calls processBlock at the sixteenth word. processBlock expands the schedule to 80 words, runs
 * the four 20-round stages and adds the result into h0 through h4. Callers must allocate words (80
 * entries) and xBuf (4 bytes) and then call reset; padding and output are left to the caller, as
 * verifySignature does.
 */
package crypto2;

public final class Sha1Digest {
    public byte[] xBuf;
    public long byteCount;
    public int bufOffset;
    public int wordOffset;
    public int[] words;
    public int h0;
    public int h1;
    public int h2;
    public int h3;
    public int h4;

    public static int rotateLeft(int x, int bits) {
        return (x << bits) | (x >>> (32 - bits));
    }

    public static void putIntBigEndian(int val, int wordArray, byte[] toByteArray) {
        toByteArray[wordArray] = (byte) (val >>> 24);
        toByteArray[wordArray + 1] = (byte) (val >>> 16);
        toByteArray[wordArray + 2] = (byte) (val >>> 8);
        toByteArray[wordArray + 3] = (byte) (val >>> 0);
    }

    public final void update(byte b) {
        int i = this.bufOffset;
        this.bufOffset = i + 1;
        byte[] bArr = this.xBuf;
        bArr[i] = b;
        if (this.bufOffset == this.xBuf.length) {
            processWord(0, bArr);
            this.bufOffset = 0;
        }
        this.byteCount++;
    }

    /**
     * Doesn't change byteCount, so callers that feed words directly must add the four bytes
     * themselves.
     */
    public final void processWord(int offset, byte[] u) {
        int i = this.wordOffset;
        this.wordOffset = i + 1;
        this.words[i] = ((u[offset] & 0xff) << 24) | ((u[offset + 1] & 0xff) << 16) | ((u[offset + 2] & 0xff) << 8) | (u[offset + 3] & 0xff);
        if (this.wordOffset == 16) {
            processBlock();
        }
    }

    /**
     * Loads the SHA-1 initial values and clears the buffers, so the instance can be reused after a
     * digest.
     */
    public final void reset() {
        this.byteCount = 0;
        this.bufOffset = 0;
        for (int i = 0; i < this.xBuf.length; i++) {
            this.xBuf[i] = 0;
        }
        this.h0 = 1732584193;
        this.h1 = -271733879;
        this.h2 = -1732584194;
        this.h3 = 271733878;
        this.h4 = -1009589776;
        this.wordOffset = 0;
        for (int i2 = 0; i2 != this.words.length; i2++) {
            this.words[i2] = 0;
        }
    }

    /**
     * Ends by clearing words and wordOffset, so the next block starts from zero; caller padding
     * depends on those zeroed words.
     */
    public final void processBlock() {
        for (int t = 16; t <= 79; t++) {
            this.words[t] = rotateLeft((this.words[t - 3] ^ this.words[t - 8]) ^ (this.words[t - 14] ^ this.words[t - 16]), 1);
        }
        int A = this.h0;
        int B = this.h1;
        int C = this.h2;
        int D = this.h3;
        int E = this.h4;
        for (int t2 = 0; t2 <= 19; t2++) {
            int T = rotateLeft(A, 5) + ((B & C) | (D & (~B))) + E + this.words[t2] + 1518500249;
            E = D;
            D = C;
            C = rotateLeft(B, 30);
            B = A;
            A = T;
        }
        for (int t3 = 20; t3 <= 39; t3++) {
            int T2 = rotateLeft(A, 5) + (B ^ C ^ D) + E + this.words[t3] + 1859775393;
            E = D;
            D = C;
            C = rotateLeft(B, 30);
            B = A;
            A = T2;
        }
        for (int t4 = 40; t4 <= 59; t4++) {
            int T3 = rotateLeft(A, 5) + ((B & C) | (B & D) | (C & D)) + E + this.words[t4] + (-1894007588);
            E = D;
            D = C;
            C = rotateLeft(B, 30);
            B = A;
            A = T3;
        }
        for (int t5 = 60; t5 <= 79; t5++) {
            int T4 = rotateLeft(A, 5) + (B ^ C ^ D) + E + this.words[t5] + (-899497514);
            E = D;
            D = C;
            C = rotateLeft(B, 30);
            B = A;
            A = T4;
        }
        this.h0 += A;
        this.h1 += B;
        this.h2 += C;
        this.h3 += D;
        this.h4 += E;
        this.wordOffset = 0;
        for (int i = 0; i != this.words.length; i++) {
            this.words[i] = 0;
        }
    }
}
