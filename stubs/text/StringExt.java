// Stand-in for kotlin.text.StringsKt.contains (case-sensitive) under the renamed holder the code
// calls; hands on to kotlin-stdlib.
package text;

import kotlin.text.StringsKt;

public final class StringExt {
    private StringExt() {
    }

    public static boolean contains(CharSequence text, CharSequence other) {
        return StringsKt.contains(text, other, false);
    }
}
