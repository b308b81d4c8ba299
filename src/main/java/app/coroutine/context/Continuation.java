/*
 * Callback that carries a coroutine context and receives a resumed result.
 */
package app.coroutine.context;

public interface Continuation<T> {
    CoroutineContext getContext();

    public  void resumeWith(Object result);
}
