/*
 * Static helpers for checking an RSA-style signature and for converting between hex, bytes and
 * masked strings. verifySignature works on its own: it sizes the modulus, packs the signature into
 * words, and derives the Montgomery constants −n[0]⁻¹ mod 2³² and 2^(64·nf) mod n by long
 * division. It then raises the signature to the exponent with a sliding window through ModArith,
 * hashes the message with Sha1Digest, and compares the recovered block byte by byte with a padded
 * layout, reporting malformed input through SignatureException2. toHexDigit feeds bytesToHex,
 * hexToBytes goes the other way, and each unmask method XORs characters with two alternating
 * constants.
 */
package crypto2;

import s3.ModArith;
import t3.Logger2;

public abstract class CryptoUtils {
    /**
     * Sixteen zero-length byte arrays shared as constants; having no elements, they can't be
     * changed through their contents.
     */
    public static final byte[] EMPTY_BYTES_1 = {};
    public static final byte[] EMPTY_BYTES_2 = {};
    public static final byte[] EMPTY_BYTES_3 = {};
    public static final byte[] EMPTY_BYTES_4 = {};
    public static final byte[] EMPTY_BYTES_5 = {};
    public static final byte[] EMPTY_BYTES_6 = {};
    public static final byte[] EMPTY_BYTES_7 = {};
    public static final byte[] EMPTY_BYTES_8 = {};
    public static final byte[] EMPTY_BYTES_9 = {};
    public static final byte[] EMPTY_BYTES_10 = {};
    public static final byte[] EMPTY_BYTES_11 = {};
    public static final byte[] EMPTY_BYTES_12 = {};
    public static final byte[] EMPTY_BYTES_13 = {};
    public static final byte[] EMPTY_BYTES_14 = {};
    public static final byte[] EMPTY_BYTES_15 = {};
    public static final byte[] EMPTY_BYTES_16 = {};

    /**
     * Adds 48 to map 0–9 onto '0'–'9', and 87 to map 10–15 onto 'a'–'f' (11 + 87 = 98, 'b'); any
     * other value yields char 0, which bytesToHex never passes because it masks each nibble to
     * 0–15.
     */
    public static char toHexDigit(int digit) {

        switch (digit) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return (char) (digit + 48);
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return (char) (digit + 87);
            default:
                return 0;
        }
    }

    /**
     * Returns 0 when every byte of the recovered block matches the expected layout, otherwise the
     * 1-based index of the first mismatch; a signature whose length differs from the modulus byte
     * length, one wider than the modulus, or a recovered block shorter than 45 bytes throws
     * SignatureException2. Only the modulus, exponent and modulusWords of input are read.
     */
    public static int verifySignature(BigInt input, byte[] expectedHash, byte[] sigBytes) throws SignatureException2 {
        int byteLength;
        int[] verifyMagnitude = input.modulus;
        int verifyLen = input.modulusWords;
        // Drops zero high words so that verifyLen counts only significant modulus words; the byte
        // length below depends on the true top word.
        while (verifyMagnitude[verifyLen - 1] == 0 && verifyLen >= 0) {
            verifyLen--;
        }
        int verifyHighWord = verifyMagnitude[verifyLen - 1];
        // Each zero high byte of the top word removes one from 4·verifyLen; e.g. two words with
        // top word 0x0000ABCD give 8 − 2 = 6 bytes.
        if ((verifyHighWord & -16777216) != 0) {
            byteLength = verifyLen << 2;
        } else if ((verifyHighWord & 16711680) != 0) {
            byteLength = (verifyLen << 2) - 1;
        } else if ((verifyHighWord & 65280) != 0) {
            byteLength = (verifyLen << 2) - 2;
        } else {
            byteLength = (verifyLen << 2) - 3;
        }
        // The signature must be exactly as long as the modulus in bytes, leading zeros included.
        if (sigBytes.length != byteLength) {
            throw new SignatureException2(Logger2.decode(""));
        } else {
            int[] sig = new int[(sigBytes.length + 3) / 4];
            for (int byteIdx = 0; byteIdx < sigBytes.length; byteIdx++) {
                // Packs big-endian bytes into little-endian 32-bit words, so the last byte lands
                // in the low byte of sig[0]; e.g. bytes 01 02 03 04 05 give sig[0] = 0x02030405
                // and sig[1] = 0x01. XOR acts as OR here because every slot starts at zero.
                sig[byteIdx >>> 2] ^= (sigBytes[(sigBytes.length - byteIdx) - 1] & 255) << ((byteIdx & 3) * 8);
            }
            if (sig.length > input.modulusWords) {
                throw new SignatureException2(Logger2.decode(""));
            } else {
                ModArith modArith = new ModArith();
                // These sizes, like those of l, m and p_v below, allow a modulus of up to 64
                // words, since the division uses up to 2·nf + 2 words of l.
                modArith.buffer = new int[65];
                modArith.quotient = new int[131];
                modArith.remainder = new int[66];
                if (sig.length > input.modulusWords) {
                    throw new SignatureException2(Logger2.decode("") + sig.length + BigInt.decode("") + input.modulusWords);
                }
                int[] an = input.exponent;
                int[] n2 = input.modulus;
                int nf = n2.length;
                int[] tableSizes = {2, 4, 8, 16, 32, 64};
                int[][] powers = new int[64][];
                // expBytes holds one entry per exponent bit, indexed by bit position (word·32 +
                // bit), so the window code can read bits by index; nlmp_bitCnt counts the set
                // bits.
                byte[] expBytes = new byte[32 * an.length];
                int nlmp_bitCnt = 0;
                for (int aIdx2 = an.length - 1; aIdx2 >= 0; aIdx2--) {
                    for (int bitIdx = 31; bitIdx >= 0; bitIdx--) {
                        if ((an[aIdx2] & (1 << bitIdx)) != 0) {
                            nlmp_bitCnt++;
                            expBytes[(aIdx2 * 32) + bitIdx] = 1;
                        }
                    }
                }
                int i = (an.length * 32) - 1;
                // i stops at the highest set exponent bit, where the exponentiation starts.
                while (expBytes[i] == 0 && i > 0) {
                    i--;
                }
                // More than 100 set bits selects 5-bit windows with 16 odd powers, otherwise 4-bit
                // windows with 8; e.g. 65537 has two set bits and gets window 4.
                int wSize = nlmp_bitCnt > 100 ? 5 : 4;
                int[] l = new int[131];
                // Inverse of the lowest modulus word modulo 2^32
                int k = 2;
                int pow2 = 2;
                int twoPowBE = 1;
                int twoToK = 0;
                while (k <= 32) {
                    int prod = n2[0] * twoPowBE;
                    // The mask keeps the low k bits of n[0]·y, compared unsigned through the long
                    // mask; if they reach 2^(k−1), that bit is added to y so n[0]·y ≡ 1 mod 2^k.
                    // For n[0] = 3, y goes 1 → 3 → 3 → 11, and 3·11 = 33 ≡ 1 mod 16. An odd n[0]
                    // is required.
                    if ((((-1) >>> (32 - k)) & (prod & 4294967295L)) >= (pow2 & 4294967295L)) {
                        twoPowBE += pow2;
                    }
                    twoToK = twoPowBE;
                    pow2 <<= 1;
                    k++;
                    twoPowBE = twoToK;
                }
                // Two's-complement negation gives −n[0]⁻¹ mod 2³², which every Montgomery call
                // below receives as mp_K.
                int nPrime = ~twoToK + 1;
                // Long division of 2^(64 * nf) by the modulus
                for (int idx = 0; idx < nf << 1; idx++) {
                    l[idx] = 0;
                }
                int n2Size = nf << 1;
                // l is the single word 1 at index 2·nf, i.e. R² with R = 2^(32·nf); its remainder
                // mod n is what the Montgomery steps need.
                l[n2Size] = 1;
                int n2Size2 = n2Size + 1;
                int[] m = new int[66];
                int[] p_v = new int[131];
                int[] q = new int[n2Size2 << 2];
                int[] prod3 = new int[3];
                modArith.addSum = 0;
                modArith.addCarry = 0;
                modArith.mulLow = 0;
                modArith.mulHigh = 0;
                System.arraycopy(n2, 0, m, 0, nf);
                int mlen = nf;
                while (m[mlen - 1] == 0) {
                    mlen--;
                }
                int shift = 0;
                // Normalises the divisor by shifting m left one bit at a time, carrying each
                // word's high bit into the next word's low bit, until the top word's high bit is
                // set; this keeps the two-word quotient estimates below close to the true digit.
                while ((m[mlen - 1] & Integer.MIN_VALUE) == 0) {
                    for (int l2 = mlen - 1; l2 >= 0; l2--) {
                        if ((m[l2] & Integer.MIN_VALUE) != 0) {
                            m[l2 + 1] = m[l2 + 1] ^ 1;
                        }
                        m[l2] = m[l2] << 1;
                    }
                    shift++;
                }
                int llen;
                // The dividend is shifted by the same amount so the quotient is unchanged; the
                // remainder is shifted back after the loop.
                if (shift > 0) {
                    l[n2Size2] = 0;
                    for (int idx = n2Size; idx >= 0; idx--) {
                        l[idx + 1] = l[idx + 1] ^ (l[idx] >> (32 - shift));
                        l[idx] = l[idx] << shift;
                    }
                    llen = n2Size + 2;
                } else {
                    llen = n2Size2;
                }
                while (l[llen - 1] == 0) {
                    llen--;
                }
                int topIdx = llen - 1;
                if (llen >= mlen) {
                    for (int idx = 0; idx < mlen; idx++) {
                        p_v[(idx + llen) - mlen] = m[idx];
                    }
                }
                int[] top3 = new int[3];
                // Each pass produces one quotient word at position qIdx, working from the top: it
                // estimates the digit, corrects it, subtracts q·m at that offset, and adds m back
                // if the result went negative.
                for (; topIdx >= mlen; topIdx--) {
                    int qIdx = topIdx - mlen;
                    // Equal top words would overflow the two-word division, so the digit is capped
                    // at 0xFFFFFFFF.
                    if (l[topIdx] == m[mlen - 1]) {
                        q[qIdx] = -1;
                    } else {
                        int qq = q[qIdx];
                        int pz = l[topIdx - 1];
                        int z1 = l[topIdx];
                        int z = z1 & Integer.MIN_VALUE;
                        // Bitwise division of l[topIdx]:l[topIdx−1] by the top divisor word: each
                        // step shifts in one dividend bit and subtracts when the partial remainder
                        // reaches the divisor; z keeps a bit shifted out of z1 and forces a
                        // subtraction on the next step.
                        for (int j = 1; j <= 32; j++) {
                            z1 = (z1 << 1) | ((pz >>> (32 - j)) & 1);
                            qq = qq << 1;
                            if (z != 0) {
                                qq = qq ^ 1;
                                z1 -= m[mlen - 1];
                                z = 0;
                            }
                            if ((z1 & Integer.MIN_VALUE) != 0) {
                                if ((z1 & 4294967295L) >= (m[mlen - 1] & 4294967295L)) {
                                    z1 -= m[mlen - 1];
                                    qq = qq ^ 1;
                                } else {
                                    z = 1;
                                }
                            }
                        }
                        q[qIdx] = qq;
                    }
                    modArith.mulAdd(q[qIdx], m[mlen - 2], 0);
                    prod3[0] = modArith.mulLow;
                    int high = modArith.mulHigh;
                    modArith.mulAdd(q[qIdx], m[mlen - 1], high);
                    prod3[1] = modArith.mulLow;
                    prod3[2] = modArith.mulHigh;
                    System.arraycopy(l, topIdx - 2, top3, 0, 3);
                    // While q times the top two divisor words exceeds the top three dividend
                    // words, the estimate is too big, so it is lowered and the product recomputed.
                    while (ModArith.compare(3, 3, prod3, top3) > 0) {
                        q[qIdx] = q[qIdx] - 1;
                        modArith.mulAdd(q[qIdx], m[mlen - 2], 0);
                        prod3[0] = modArith.mulLow;
                        int high2 = modArith.mulHigh;
                        modArith.mulAdd(q[qIdx], m[mlen - 1], high2);
                        prod3[1] = modArith.mulLow;
                        prod3[2] = modArith.mulHigh;
                    }
                    p_v[qIdx] = 0;
                    // Builds q·m shifted up by qIdx words in p_v; each mulAdd leaves a two-word
                    // result, and its high word becomes the next carry-in.
                    for (int idx = 0; idx < mlen; idx++) {
                        modArith.mulAdd(q[qIdx], m[idx], p_v[idx + qIdx]);
                        p_v[idx + qIdx] = modArith.mulLow;
                        p_v[idx + qIdx + 1] = modArith.mulHigh;
                    }
                    int[] carry = {1};
                    // Subtracts by adding the complement with an initial carry of 1 (l − p = l +
                    // ~p + 1); the two partial carries are summed into the next word.
                    for (int idx = 0; idx <= topIdx; idx++) {
                        modArith.addWithCarry(~p_v[idx], carry[0]);
                        carry[0] = modArith.addSum;
                        int c = modArith.addCarry;
                        modArith.addWithCarry(l[idx], carry[0]);
                        l[idx] = modArith.addSum;
                        carry[0] = modArith.addCarry + c;
                    }
                    // No final carry means the subtraction borrowed, so the digit was one too
                    // large: m is added back and q lowered by one.
                    if (carry[0] == 0) {
                        for (int idx = 0; idx < mlen; idx++) {
                            p_v[(idx + topIdx) - mlen] = m[idx];
                        }
                        for (int idx = 0; idx <= topIdx; idx++) {
                            modArith.addWithCarry(p_v[idx], carry[0]);
                            carry[0] = modArith.addSum;
                            int c3 = modArith.addCarry;
                            modArith.addWithCarry(l[idx], carry[0]);
                            l[idx] = modArith.addSum;
                            carry[0] = modArith.addCarry + c3;
                        }
                        q[qIdx] = q[qIdx] - 1;
                    }
                }
                int[] rem = (int[]) modArith.remainder;
                System.arraycopy(l, 0, rem, 0, mlen);
                // Undoes the normalisation shift across words, moving each word's low bits into
                // the top of the word below.
                if (shift != 0) {
                    rem[0] = rem[0] >>> shift;
                    for (int k2 = 1; k2 < mlen; k2++) {
                        rem[k2 - 1] = rem[k2 - 1] ^ (rem[k2] << (32 - shift));
                        rem[k2] = rem[k2] >>> shift;
                    }
                }
                int[] quot = (int[]) modArith.quotient;
                System.arraycopy(q, 0, quot, 0, quot.length);
                int mp_K = nPrime;
                int remLen = rem.length;
                // Trims rem to at least one word, so m2 is R² mod n, used to bring values into
                // Montgomery form.
                while (rem[remLen - 1] == 0 && remLen > 1) {
                    remLen--;
                }
                int[] m2 = new int[remLen];
                System.arraycopy(rem, 0, m2, 0, remLen);
                // Sliding-window exponentiation of the signature
                if (ModArith.compare(sig.length, n2.length, sig, n2) > 0) {
                    powers[0] = modArith.montMul(modArith.montMul(modArith.montReduce(mp_K, nf, sig, n2), m2, mp_K, n2, nf), m2, mp_K, n2, nf);
                } else {
                    powers[0] = modArith.montMul(sig, m2, mp_K, n2, nf);
                }
                // powers[j] holds sig^(2j+1) in Montgomery form: square is sig², and each entry is
                // the previous one times square, filling 8 or 16 entries.
                int[] square = modArith.montSquare(mp_K, nf, powers[0], n2);
                // Reducing R² once gives R mod n, the Montgomery form of 1, as the accumulator's
                // starting value.
                int[] acc = modArith.montReduce(mp_K, nf, rem, n2);
                for (int idx = 1; idx < tableSizes[wSize - 2]; idx++) {
                    powers[idx] = modArith.montMul(powers[idx - 1], square, mp_K, n2, nf);
                }
                while (i >= 0) {
                    if (expBytes[i] != 0) {
                        int width = 1;
                        int u = 1;
                        // Takes up to wSize bits from i downward into u, then drops trailing zeros
                        // so u is odd; e.g. bits 1,0,1,0 give u = 10 with width 4, then u = 5 with
                        // width 3, so acc is squared three times and multiplied by powers[2] =
                        // sig⁵, and the dropped zero is handled as a plain squaring on a later
                        // pass.
                        while (width < wSize && i - width >= 0) {
                            u = (u << 1) ^ expBytes[i - width];
                            width++;
                        }
                        while ((u & 1) == 0) {
                            u >>>= 1;
                            width--;
                        }
                        for (int idx = 0; idx < width; idx++) {
                            acc = modArith.montSquare(mp_K, nf, acc, n2);
                        }
                        acc = modArith.montMul(acc, powers[u >>> 1], mp_K, n2, nf);
                        i -= width;
                    } else {
                        // A zero bit only squares the accumulator.
                        i--;
                        acc = modArith.montSquare(mp_K, nf, acc, n2);
                    }
                }
                int[] res = modArith.montReduce(mp_K, nf, acc, n2);
                // Writes the result, taken out of Montgomery form, big-endian into byteLength − 1
                // bytes, dropping the top byte; e.g. a 256-byte modulus yields 255 bytes.
                byte[] pure_sig = new byte[byteLength - 1];
                for (int l6 = 0; l6 < pure_sig.length; l6++) {
                    pure_sig[(pure_sig.length - l6) - 1] = (byte) ((res[l6 >>> 2] >>> ((l6 & 3) << 3)) & 255);
                }
                byte[] delta = new byte[0];
                // SHA-1 of the message
                Sha1Digest sha1Digest = new Sha1Digest();
                sha1Digest.words = new int[80];
                sha1Digest.xBuf = new byte[4];
                sha1Digest.bufOffset = 0;
                sha1Digest.reset();
                byte[] out = new byte[20];
                // Feeds the message bytes byte-wise until the word buffer is empty (after reset it
                // already is), then four at a time straight into processWord, then the rest
                // byte-wise. processWord doesn't count bytes, so byteCount is raised here, and the
                // strict > sends a final whole word down the byte path.
                int bi = expectedHash.length;
                int pos = 0;
                while (sha1Digest.bufOffset != 0 && bi > 0) {
                    sha1Digest.update(expectedHash[pos]);
                    bi--;
                    pos++;
                }
                while (bi > sha1Digest.xBuf.length) {
                    sha1Digest.processWord(pos, expectedHash);
                    pos += sha1Digest.xBuf.length;
                    bi -= sha1Digest.xBuf.length;
                    sha1Digest.byteCount += sha1Digest.xBuf.length;
                }
                while (bi > 0) {
                    sha1Digest.update(expectedHash[pos]);
                    bi--;
                    pos++;
                }
                // The length in bits is taken before the padding bytes raise byteCount.
                long bitLength = sha1Digest.byteCount << 3;
                // Padding is a 0x80 byte, zeros up to the next word boundary, and an extra block
                // if fewer than two words remain for the 64-bit length; the words in between are
                // already zero because reset and processBlock clear them.
                sha1Digest.update(Byte.MIN_VALUE);
                while (sha1Digest.bufOffset != 0) {
                    sha1Digest.update((byte) 0);
                }
                if (sha1Digest.wordOffset > 14) {
                    sha1Digest.processBlock();
                }
                sha1Digest.words[14] = (int) (bitLength >>> 32);
                sha1Digest.words[15] = (int) (-1 & bitLength);
                sha1Digest.processBlock();
                // The 20-byte digest is h0 through h4, each written big-endian.
                Sha1Digest.putIntBigEndian(sha1Digest.h0, 0, out);
                Sha1Digest.putIntBigEndian(sha1Digest.h1, 4, out);
                Sha1Digest.putIntBigEndian(sha1Digest.h2, 8, out);
                Sha1Digest.putIntBigEndian(sha1Digest.h3, 12, out);
                Sha1Digest.putIntBigEndian(sha1Digest.h4, 16, out);
                sha1Digest.reset();
                // Expected block: 01 FF..FF 00 || prefix || hash
                byte[] d1 = new byte[35];
                System.arraycopy(delta, 0, d1, 0, 15);
                System.arraycopy(out, 0, d1, 15, 20);
                // The layout needs 01, at least eight FF bytes, 00 and the 35 bytes of d1, which
                // is 45 bytes at minimum.
                if (pure_sig.length < 45) {
                    throw new SignatureException2(BigInt.decode("") + pure_sig.length);
                }
                int steps = byteLength - 38;
                byte[] fil = new byte[steps];
                for (int idx = 0; idx < fil.length; idx++) {
                    fil[idx] = -1;
                }
                // d2 has the recovered block's length: 01 at index 0, FF from 1 through byteLength
                // − 38, 00 at byteLength − 37, then d1 ending at the last index; for 255 bytes the
                // FF run is 218 bytes.
                byte[] d2 = new byte[pure_sig.length];
                d2[0] = 1;
                System.arraycopy(fil, 0, d2, 1, fil.length);
                d2[byteLength - 37] = 0;
                System.arraycopy(d1, 0, d2, byteLength - 36, 35);
                // Returns a 1-based index so that 0 can mean a full match.
                for (int rOff = 0; rOff < pure_sig.length; rOff++) {
                    if (pure_sig[rOff] != d2[rOff]) {
                        return rOff + 1;
                    }
                }
                return 0;
            }
        }
    }

    /**
     * Walks backwards from the last character, XORing it with 0x69 and the one before it with 6,
     * then repeats; parity counts from the end, so in a three-character input indexes 2 and 0 get
     * 0x69 and index 1 gets 6. Empty input gives an empty string, and applying the method twice
     * restores the input.
     */
    public static String unmaskText(String input) {
        int length = input.length();
        char[] chars = new char[length];
        int pos = length - 1;
        while (pos >= 0) {
            chars[pos] = (char) (input.charAt(pos) ^ 0x69);
            int prev = pos - 1;
            if (prev < 0) {
                break;
            }
            pos -= 2;
            chars[prev] = (char) (input.charAt(prev) ^ 6);
        }
        return new String(chars);
    }

    /**
     * Returns null for odd length; otherwise each pair becomes one byte, for example "1f" gives
     * 0x1F. Codes ≥ 97 lose 87, codes ≥ 65 lose 55 and the rest lose 48; other characters aren't
     * rejected, and their offsets are added in as they are.
     */
    public static byte[] hexToBytes(byte[] hex) {
        if ((hex.length % 2) == 1) {
            return null;
        }
        byte[] bytes = new byte[hex.length / 2];
        for (int i = 0; i < hex.length; i += 2) {
            int high = hex[i];
            if (high >= 97) {
                high -= 87;
            } else if (high >= 65) {
                high -= 55;
            } else {
                high -= 48;
            }
            int low = hex[i + 1];
            if (low >= 97) {
                low -= 87;
            } else if (low >= 65) {
                low -= 55;
            } else {
                low -= 48;
            }
            bytes[i / 2] = (byte) ((high << 4) + low);
        }
        return bytes;
    }

    /**
     * Same backward alternating XOR as unmaskText, with 0x71 on the last character and every
     * second one before it and 0x44 on the rest.
     */
    public static String unmaskLabel(String input) {
        int length = input.length();
        char[] chars = new char[length];
        int pos = length - 1;
        while (pos >= 0) {
            chars[pos] = (char) (input.charAt(pos) ^ 0x71);
            int prev = pos - 1;
            if (prev < 0) {
                break;
            }
            pos -= 2;
            chars[prev] = (char) (input.charAt(prev) ^ 0x44);
        }
        return new String(chars);
    }

    /**
     * Same backward alternating XOR, with 0x3d from the last character and 0x31 on the characters
     * between.
     */
    public static String unmaskKey(String input) {
        int length = input.length();
        char[] chars = new char[length];
        int pos = length - 1;
        while (pos >= 0) {
            chars[pos] = (char) (input.charAt(pos) ^ 0x3d);
            int prev = pos - 1;
            if (prev < 0) {
                break;
            }
            pos -= 2;
            chars[prev] = (char) (input.charAt(prev) ^ 0x31);
        }
        return new String(chars);
    }

    /**
     * Same backward alternating XOR, with 0xe from the last character and 0x15 on the characters
     * between.
     */
    public static String unmaskCode(String input) {
        int length = input.length();
        char[] chars = new char[length];
        int pos = length - 1;
        while (pos >= 0) {
            chars[pos] = (char) (input.charAt(pos) ^ 0xe);
            int prev = pos - 1;
            if (prev < 0) {
                break;
            }
            pos -= 2;
            chars[prev] = (char) (input.charAt(prev) ^ 0x15);
        }
        return new String(chars);
    }

    /**
     * Same backward alternating XOR, with 0x5f from the last character and 0xf on the characters
     * between.
     */
    public static String unmaskValue(String input) {
        int length = input.length();
        char[] chars = new char[length];
        int pos = length - 1;
        while (pos >= 0) {
            chars[pos] = (char) (input.charAt(pos) ^ 0x5f);
            int prev = pos - 1;
            if (prev < 0) {
                break;
            }
            pos -= 2;
            chars[prev] = (char) (input.charAt(prev) ^ 0xf);
        }
        return new String(chars);
    }

    /**
     * Same backward alternating XOR, with 0x6a from the last character and 0x5a on the characters
     * between.
     */
    public static String unmaskData(String input) {
        int length = input.length();
        char[] chars = new char[length];
        int pos = length - 1;
        while (pos >= 0) {
            chars[pos] = (char) (input.charAt(pos) ^ 0x6a);
            int prev = pos - 1;
            if (prev < 0) {
                break;
            }
            pos -= 2;
            chars[prev] = (char) (input.charAt(prev) ^ 0x5a);
        }
        return new String(chars);
    }

    /**
     * Same backward alternating XOR, with 0x4e from the last character and 0x30 on the characters
     * between.
     */
    public static String unmaskName(String input) {
        int length = input.length();
        char[] chars = new char[length];
        int pos = length - 1;
        while (pos >= 0) {
            chars[pos] = (char) (input.charAt(pos) ^ 0x4e);
            int prev = pos - 1;
            if (prev < 0) {
                break;
            }
            pos -= 2;
            chars[prev] = (char) (input.charAt(prev) ^ 0x30);
        }
        return new String(chars);
    }

    /**
     * Emits uppercase hex with no separators: pass j covers bytes 16·j up to 16·j + 15, and passes
     * run from 0 through length/16. For 20 bytes that is 16 then 4; when the length is a multiple
     * of 16, the last pass adds nothing, and an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        int bytesPerLine = 16;
        int lines = bytes.length / 16;
        StringBuffer ret = new StringBuffer(256);
        int i = 0;
        while (true) {
            int j = i;
            if (j <= lines) {
                StringBuffer line = new StringBuffer(83);
                for (int k = 0; k < Math.min(bytesPerLine, bytes.length - (j * bytesPerLine)); k++) {
                    int arrayIndex = (j * bytesPerLine) + k;
                    char val1 = toHexDigit((bytes[arrayIndex] >> 4) & 15);
                    char val2 = toHexDigit(bytes[arrayIndex] & 15);
                    line.append(Character.toUpperCase(val1));
                    line.append(Character.toUpperCase(val2));
                }
                ret.append(line.toString());
                i = j + 1;
            } else {
                return ret.toString();
            }
        }
    }

    // Hidden-string holder: returns what it is given.
    public static String decode(String value) {
        return value;
    }

    // Hidden-string holder: returns what it is given.
    public static String decodeBoundsLead(String value) {
        return value;
    }

    // Hidden-string holder: returns what it is given.
    public static String decodeBoundsTrail(String value) {
        return value;
    }

    // Hidden-string holder: returns what it is given.
    public static String decodeItemText(String value) {
        return value;
    }

    // Hidden-string holder: returns what it is given.
    public static String decodeOptionsText(String value) {
        return value;
    }

    // Hidden-string holder: returns what it is given.
    public static String decrypt(String value) {
        return value;
    }

    // Hidden-string holder: returns what it is given.
    public static String deobfuscate(String value) {
        return value;
    }

    // Hidden-string holder: returns what it is given.
    public static String log(String value) {
        return value;
    }

    // Hidden-string holder: returns what it is given.
    public static String trace(String value) {
        return value;
    }

    // Hidden-string holder: returns what it is given.
    public static String unscramble(String value) {
        return value;
    }
}
