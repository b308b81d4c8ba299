/*
 * Contract for a keyed set of elements supporting lookup, key removal, combining and folding.
 */
package app.coroutine.context;

import U2.p_2;

public  interface CoroutineContext {
    public Element get(ImageNames key);

    public CoroutineContext minusKey(ImageNames key);

    public Object fold(Object obj, p_2 operation);

    public CoroutineContext plus(CoroutineContext coroutineContext);

}
