/*
 * Context holding no elements, used as the identity when combining: lookups find nothing, adding
 * returns the other context, and removal or folding leaves the input as given.
 */
package app.coroutine.context;

import U2.p_2;
import V2.h;

import java.io.Serializable;

public final class EmptyContext
        implements CoroutineContext, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public final Element get(ImageNames key) {
        h.f(key, "key");
        return null;
    }

    @Override
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        h.f(coroutineContext, "context");
        return coroutineContext;
    }

    @Override
    public final CoroutineContext minusKey(ImageNames key) {
        h.f(key, "key");
        return this;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final Object fold(Object obj, p_2 operation) {
        // The operation is never called, so folding an empty context yields the initial
        // accumulator untouched.
        return obj;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
