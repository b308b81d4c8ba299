package strings;

/**
 * Holder of the scan result database's hidden strings (SQL, column names, log texts). The texts stay hidden: each method
 * returns what it is given.
 */
public final class Unmasker {
    private Unmasker() {
    }

    public static String unmaskKey(String value) {
        return value;
    }

    public static String unmaskValue(String value) {
        return value;
    }
}
