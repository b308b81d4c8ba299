// Stand-in for kotlin.collections.ArraysKt.contains under the renamed holder the code calls;
// hands on to kotlin-stdlib.
package collections;

import kotlin.collections.ArraysKt;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static boolean contains(Object[] array, Object element) {
        return ArraysKt.contains(array, element);
    }
}
