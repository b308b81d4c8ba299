package config;

/**
 * Holder of the scan engine's hidden strings. The texts stay hidden: each method
 * returns what it is given.
 */
public final class ConfigText {
    private ConfigText() {
    }

    public static String decode(String value) {
        return value;
    }
}
