// Stand-in for kotlin.collections' listOf(vararg elements) under its shortened name: T(array).
package J2;

import java.util.List;

import kotlin.collections.ArraysKt;

public final class m_2 {
    private m_2() {
    }

    public static List T(Object[] elements) {
        return ArraysKt.asList(elements);
    }
}
