// Stand-in for Play services' Preconditions under its shortened name: d(value) = checkNotNull.
package Z0;

public final class v_2 {
    private v_2() {
    }

    public static void d(Object value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
    }
}
