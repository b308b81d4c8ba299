// Stand-in for WorkManager's Logger under its shortened name: d() = the logger, a = its minimum
// level, a/b/c = debug, error, error with a throwable.
package j0;

import android.util.Log;

public class q_2 {
    private static final q_2 INSTANCE = new q_2();

    public int a = Log.INFO;

    public static q_2 d() {
        return INSTANCE;
    }

    public void a(String tag, String message) {
        if (a <= Log.DEBUG) {
            Log.d(tag, message);
        }
    }

    public void b(String tag, String message) {
        Log.e(tag, message);
    }

    public void c(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
