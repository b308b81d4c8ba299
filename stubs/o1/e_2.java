// Stand-in for Play services' task listener holders (shortened o1.e_2): the constructor with the
// extra byte holds an OnSuccessListener, the other an OnFailureListener. a = executor, b = lock,
// c = kind (0 success, 1 failure), d = listener.
package o1;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.Executor;

public final class e_2 {
    public final Executor a;
    public final Object b = new Object();
    public final int c;
    public Object d;

    public e_2(Executor executor, Object listener, byte unused) {
        this.a = executor;
        this.c = 0;
        this.d = listener;
    }

    public e_2(Executor executor, Object listener) {
        this.a = executor;
        this.c = 1;
        this.d = listener;
    }

    // Called once the task is complete; runs the listener on the executor if the outcome is its own.
    public final void deliver(final b_2 task) {
        if (task.isSuccessful() != (c == 0)) {
            return;
        }
        a.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (b) {
                    if (d == null) {
                        return;
                    }
                    if (c == 0) {
                        ((OnSuccessListener) d).onSuccess(task.b());
                    } else {
                        ((OnFailureListener) d).onFailure(task.a());
                    }
                }
            }
        });
    }
}
