package app.keypad;

/**
 * Holder of the keypad's hidden option strings.
 */
public final class KeypadOptions {

    private KeypadOptions() {
    }

    // Hidden-string holder: returns what it is given.
    public static String label(String value) {
        return value;
    }
}
