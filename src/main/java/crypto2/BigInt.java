package crypto2;

/**
 * An RSA public key for CryptoUtils.verifySignature: modulus and exponent as int words, least
 * significant first, and the number of modulus words in use. Also holds hidden strings.
 */
public final class BigInt {
    public int[] modulus;
    public int modulusWords;
    public int[] exponent;

    public BigInt(int[] modulus, int[] exponent) {
        this.modulus = modulus;
        this.modulusWords = modulus.length;
        this.exponent = exponent;
    }

    // Hidden-string holder: returns what it is given.
    public static String decode(String value) {
        return value;
    }

    // Hidden-string holder: returns what it is given.
    public static String unmaskBig(String value) {
        return value;
    }
}
