// Stand-in for kotlin.collections' joinToString under its shortened name: Y(items, separator,
// transform, defaults mask); a null separator (left to its default) means ", ".
package J2;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class l_2 {
    private l_2() {
    }

    public static String Y(Iterable items, CharSequence separator, Function1 transform, int defaultsMask) {
        return CollectionsKt.joinToString(items, separator == null ? ", " : separator, "", "", -1, "...", transform);
    }
}
