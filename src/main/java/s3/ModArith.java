package s3;

import java.math.BigInteger;

/**
 * Multi-word arithmetic for the RSA signature check in crypto2.CryptoUtils. Numbers are int[]
 * words, least significant first, read as unsigned. mulAdd and addWithCarry leave their result in
 * the fields; the Montgomery operations use R = 2^(32 * words).
 */
public final class ModArith {
    private static final long MASK = 0xffffffffL;

    public int[] buffer;
    public int[] quotient;
    public int[] remainder;
    public int addSum;
    public int addCarry;
    public int mulLow;
    public int mulHigh;

    public ModArith() {
    }

    /** a * b + c, unsigned: low word to mulLow, high word to mulHigh. */
    public void mulAdd(int a, int b, int c) {
        long product = (a & MASK) * (b & MASK) + (c & MASK);
        mulLow = (int) product;
        mulHigh = (int) (product >>> 32);
    }

    /** a + b, unsigned: low word to addSum, carry (0 or 1) to addCarry. */
    public void addWithCarry(int a, int b) {
        long sum = (a & MASK) + (b & MASK);
        addSum = (int) sum;
        addCarry = (int) (sum >>> 32);
    }

    /** Sign of a[0..lengthA) - b[0..lengthB). */
    public static int compare(int lengthA, int lengthB, int[] a, int[] b) {
        return toBig(a, lengthA).compareTo(toBig(b, lengthB));
    }

    /** a * b * R^-1 mod n. */
    public int[] montMul(int[] a, int[] b, int nPrime, int[] n, int words) {
        BigInteger modulus = toBig(n, words);
        BigInteger product = toBig(a, a.length).multiply(toBig(b, b.length));
        return toWords(product.multiply(rInverse(modulus, words)).mod(modulus), words);
    }

    /** a * a * R^-1 mod n. */
    public int[] montSquare(int nPrime, int words, int[] a, int[] n) {
        return montMul(a, a, nPrime, n, words);
    }

    /** t * R^-1 mod n. */
    public int[] montReduce(int nPrime, int words, int[] t, int[] n) {
        BigInteger modulus = toBig(n, words);
        return toWords(toBig(t, t.length).multiply(rInverse(modulus, words)).mod(modulus), words);
    }

    private static BigInteger rInverse(BigInteger modulus, int words) {
        return BigInteger.ONE.shiftLeft(32 * words).modInverse(modulus);
    }

    private static BigInteger toBig(int[] value, int length) {
        BigInteger result = BigInteger.ZERO;
        for (int i = Math.min(length, value.length) - 1; i >= 0; i--) {
            result = result.shiftLeft(32).or(BigInteger.valueOf(value[i] & MASK));
        }
        return result;
    }

    private static int[] toWords(BigInteger value, int words) {
        int[] result = new int[words];
        for (int i = 0; i < words; i++) {
            result[i] = value.shiftRight(32 * i).intValue();
        }
        return result;
    }
}
