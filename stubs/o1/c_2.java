// Stand-in for Play services' TaskCompletionSource (shortened o1.c_2): a is the task it completes.
package o1;

public class c_2 {
    public final TaskImpl a = new TaskImpl();

    public final void setResult(Object result) {
        if (!a.complete(result, null)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public final boolean trySetResult(Object result) {
        return a.complete(result, null);
    }

    public final void setException(Exception e) {
        if (!a.complete(null, e)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public final boolean trySetException(Exception e) {
        return a.complete(null, e);
    }
}
