// Stand-in for OkHttp 4's Headers.Companion checks under its shortened name: n(name) = checkName,
// o(value, name) = checkValue.
package f1;

public final class a_2 {
    private a_2() {
    }

    public static void n(String name) {
        if (name.length() <= 0) {
            throw new IllegalArgumentException("name is empty");
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < '!' || c > '~') {
                throw new IllegalArgumentException(m3.b_2.h("Unexpected char %#04x at %d in header name: %s", (int) c, i, name));
            }
        }
    }

    public static void o(String value, String name) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c != '\t' && (c < ' ' || c > '~')) {
                throw new IllegalArgumentException(m3.b_2.h("Unexpected char %#04x at %d in %s value: %s", (int) c, i, name, value));
            }
        }
    }
}
