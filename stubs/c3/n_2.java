// Stand-in for kotlin.text.StringsKt (String helpers) under its shortened name.
package c3;

import kotlin.text.StringsKt;

public final class n_2 {
    private n_2() {
    }

    public static boolean R(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }

    public static boolean M(String text, String suffix) {
        return StringsKt.endsWith(text, suffix, false);
    }

    public static String P(String text, String oldValue, String newValue) {
        return StringsKt.replace(text, oldValue, newValue, false);
    }
}
