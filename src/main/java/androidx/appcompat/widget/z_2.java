package androidx.appcompat.widget;

/**
 * Holder of hidden strings of the background scan screen (filed under this package; not androidx code). The texts stay hidden: each method
 * returns what it is given.
 */
public final class z_2 {
    private z_2() {
    }

    public static String a(String value) {
        return value;
    }
}
