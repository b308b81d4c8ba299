// Stand-in for androidx's SerialExecutor under its shortened name: runs its tasks one after
// another on the wrapped executor. d = lock, a() = scheduleNext() (TaskRunnable kind 20 calls it
// after each task).
package androidx.appcompat.app;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import app.settings.TaskRunnable;

public final class p_2 implements Executor {
    public final Object d = new Object();
    public final ArrayDeque<Runnable> b = new ArrayDeque<>();
    public final Executor c;
    public Runnable e;

    public p_2(Executor executor) {
        this.c = executor;
    }

    @Override
    public void execute(Runnable command) {
        synchronized (d) {
            b.add(new TaskRunnable(command, this, 20, false));
            if (e == null) {
                a();
            }
        }
    }

    public final void a() {
        Runnable next = b.poll();
        e = next;
        if (next != null) {
            c.execute(next);
        }
    }
}
