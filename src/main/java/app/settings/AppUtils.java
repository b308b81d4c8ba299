package app.settings;

/**
 * Holder of the scan screens' hidden strings. The texts stay hidden: each method returns what it
 * is given.
 */
public final class AppUtils {
    private AppUtils() {
    }

    public static String decodeXorA(String value) {
        return value;
    }

    public static String decodeXorB(String value) {
        return value;
    }

    public static String decodeXorC(String value) {
        return value;
    }

    public static String xorDecodeA(String value) {
        return value;
    }
}
