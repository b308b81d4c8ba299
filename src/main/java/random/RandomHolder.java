package random;

import java.security.SecureRandom;

/**
 * The keypad's shared random source (blank key slots, shuffled digits, padding bytes).
 */
public final class RandomHolder {
    public static final RandomHolder instance = new RandomHolder();

    public final SecureRandom random = new SecureRandom();

    private RandomHolder() {
    }
}
