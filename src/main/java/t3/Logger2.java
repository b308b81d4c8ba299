package t3;

/**
 * Holder of the signature check's hidden strings.
 */
public final class Logger2 {

    private Logger2() {
    }

    // Hidden-string holder: returns what it is given.
    public static String decode(String value) {
        return value;
    }
}
