// Stand-in for kotlin.coroutines.intrinsics' intercepted(continuation) under its shortened name;
// with no interceptor here it is the continuation itself.
package t3;

import D3.y_2;

public final class l_2 {
    private l_2() {
    }

    public static y_2 C(y_2 continuation) {
        return continuation;
    }
}
