package app.coroutine.context;

/**
 * Key of the element that is kept outermost when contexts are combined.
 */
public final class ElementKey implements ImageNames {
    public static final ElementKey INSTANCE = new ElementKey();
}
