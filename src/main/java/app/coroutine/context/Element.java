/*
 * Context entry that also reports the key it is stored under.
 */
package app.coroutine.context;

public interface Element
        extends CoroutineContext {

    public ImageNames getKey();
}
