// Stand-in for kotlin.text.StringsKt (CharSequence helpers) under its shortened name.
package c3;

import kotlin.text.StringsKt;

public final class f {
    private f() {
    }

    public static boolean T(CharSequence text, CharSequence other) {
        return StringsKt.contains(text, other, false);
    }

    public static CharSequence j0(CharSequence text) {
        return StringsKt.trim(text);
    }
}
