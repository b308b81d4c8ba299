// Stand-in for kotlin.coroutines.EmptyCoroutineContext under its shortened name.
package M2;

import kotlin.coroutines.EmptyCoroutineContext;

public final class j_2 {
    public static final EmptyCoroutineContext a = EmptyCoroutineContext.INSTANCE;

    private j_2() {
    }
}
