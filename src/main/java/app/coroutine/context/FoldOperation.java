/*
 * Two-argument step applied while folding a context. Mode 0 builds a comma-separated description
 * of the elements, and any other mode merges one element into an accumulated context. In merge
 * mode the element first replaces any entry with the same key, and the result is then rebuilt so
 * that an entry under ElementKey sits on the outer side. Emptiness is tested by identity with
 * EmptyContext.INSTANCE, so an empty result must be that singleton.
 */
package app.coroutine.context;

import U2.p_2;
import V2.h;

/**
 * Fold step over context elements: mode 0 joins the elements into a string,
 * any other mode adds an element to the accumulated context.
 */
public final class FoldOperation implements p_2 {
    public final int mode;

    public FoldOperation(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        switch (this.mode) {

            default: {
                CoroutineContext coroutineContext;
                CoroutineContext coroutineContext2 = (CoroutineContext) obj;
                Element element2 = (Element) obj2;
                h.f(coroutineContext2, "acc");
                h.f(element2, "element");
                // Removing the element's key first means a duplicate key is replaced, not stacked:
                // if acc holds only an element with that key, the remainder is empty and the new
                // element is returned alone.
                coroutineContext = coroutineContext2.minusKey(element2.getKey());
                EmptyContext coroutineContext3 = EmptyContext.INSTANCE;
                if (coroutineContext == coroutineContext3) {
                    return element2;
                }
                // The element stored under ElementKey is always kept outermost.
                ElementKey companion = ElementKey.INSTANCE;
                Element element3 = coroutineContext.get(companion);
                if (element3 == null) {
                    return new ElementChain(element2, coroutineContext);
                }
                // Example: if acc holds A and K, with K under ElementKey, adding B yields K
                // wrapping a chain of B and A; if K was the only remaining entry, the result is K
                // paired with B.
                coroutineContext = coroutineContext.minusKey(companion);
                if (coroutineContext == coroutineContext3) {
                    return new ElementChain(element3, element2);
                }
                return new ElementChain(element3, new ElementChain(element2, coroutineContext));
            }

            case 0: {
                String str = (String) obj;
                Element element = (Element) obj2;
                h.f(str, "acc");
                h.f(element, "element");
                // The first element is written without a separator, so folding A and then B from
                // an empty string gives "A, B".
                if (str.length() == 0) {
                    return element.toString();
                }
                return str + ", " + element;
            }
        }
    }
}
