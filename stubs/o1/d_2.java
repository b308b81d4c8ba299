// Stand-in for Play services' TaskExecutors (shortened o1.d_2): a = MAIN_THREAD, which posts to the
// main looper.
package o1;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class d_2 implements Executor {
    public static final Executor a = new d_2();

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable runnable) {
        handler.post(runnable);
    }
}
