// Stand-in for Play services' Task implementation: b is its listener queue and e() hands the
// result to the queued listeners once the task is complete (as addOn...Listener does after adding).
package o1;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.Executor;

/**
 * Unlike Play services, which wraps a failure in RuntimeExecutionException, b() here throws a
 * plain RuntimeException, and this stub has no cancellation.
 */
public final class TaskImpl extends b_2 {
    public final ListenerQueue b = new ListenerQueue();

    private final Object lock = new Object();
    private boolean done;
    private Object result;
    private Exception exception;

    final boolean complete(Object result, Exception exception) {
        synchronized (lock) {
            if (done) {
                return false;
            }
            done = true;
            this.result = result;
            this.exception = exception;
        }
        b.flush(this);
        return true;
    }

    public final void e() {
        synchronized (lock) {
            if (!done) {
                return;
            }
        }
        b.flush(this);
    }

    public final TaskImpl addOnSuccessListener(Executor executor, OnSuccessListener listener) {
        b.i(new e_2(executor, listener, (byte) 0));
        e();
        return this;
    }

    public final TaskImpl addOnFailureListener(Executor executor, OnFailureListener listener) {
        b.i(new e_2(executor, listener));
        e();
        return this;
    }

    @Override
    public final Exception a() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public final Object b() {
        synchronized (lock) {
            if (!done) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                throw new RuntimeException(exception);
            }
            return result;
        }
    }

    @Override
    public final boolean isComplete() {
        synchronized (lock) {
            return done;
        }
    }

    @Override
    public final boolean isSuccessful() {
        synchronized (lock) {
            return done && exception == null;
        }
    }
}
