/*
 * Context element that acts as a one-entry coroutine context bound to a key fixed at construction.
 * Lookups and folds touch only this element, while combining and key removal are handed to
 * ByteUtil with this element as the receiver.
 */
package app.coroutine.context;

import U2.p_2;
import V2.h;
import util.ByteUtil;

/**
 * Base context element that is bound to a single key.
 */
public abstract class ContextElement
        implements Element {

    public final ImageNames key;

    public ContextElement(ImageNames key) {
        this.key = key;
    }

    @Override
    public Element get(ImageNames key) {
        h.f(key, "key");
        if (h.a(getKey(), key)) {
            return this;
        }
        return null;
    }

    @Override
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        return ByteUtil.plusContext(this, coroutineContext);
    }

    @Override
    public CoroutineContext minusKey(ImageNames key) {
        return ByteUtil.minusContextKey(this, key);
    }

    @Override
    public final ImageNames getKey() {
        return key;
    }

    @Override
    public final Object fold(Object obj, p_2 operation) {
        // A lone element folds in one step: the operation receives the initial accumulator and
        // this element, and its result is returned as is.
        return operation.g(obj, this);
    }
}
