package strings;

/**
 * Holder of the engine start-up's hidden strings. The texts stay hidden: each method
 * returns what it is given.
 */
public final class TextTable {
    private TextTable() {
    }

    public static String unpack(String value) {
        return value;
    }

    public static String decode(String value) {
        return value;
    }

    public static String reveal(String value) {
        return value;
    }

    public static String unmask(String value) {
        return value;
    }
}
