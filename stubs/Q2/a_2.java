// Stand-in for kotlin's platform-implementation API-level holder (shortened name Q2.a_2): the
// Android SDK level the app runs on.
package Q2;

import android.os.Build;

public final class a_2 {
    public static final Integer a = Build.VERSION.SDK_INT;

    private a_2() {
    }
}
