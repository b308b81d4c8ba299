// Stand-in for OkHttp 4's Util.format under its shortened name: h(format, args) formats in Locale.US.
package m3;

import java.util.Locale;

public final class b_2 {
    private b_2() {
    }

    public static String h(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
