/*
 * Applies another b0_2 handler to each element of a multi-valued parameter. Kind 0 treats the
 * value as an Iterable, and any other kind treats it as an array. A null value adds nothing.
 */
package D3;

import java.lang.reflect.Array;

public final class D extends b0_2 {
    public final int d;
    public final b0_2 e;

    public D(b0_2 handler, int kind) {
        this.d = kind;
        this.e = handler;
    }

    @Override
    public final void a(Q_2 builder, Object o) {
        switch (this.d) {
            case 0:
                Iterable iterable = (Iterable) o;
                if (iterable != null) {
                    for (Object item : iterable) {
                        this.e.a(builder, item);
                    }
                    return;
                }
                return;
            default:
                if (o != null) {
                    // Reflection also handles primitive arrays, so an int[] of length 3 gives
                    // three calls, each with a boxed element.
                    int length = Array.getLength(o);
                    for (int i = 0; i < length; i++) {
                        this.e.a(builder, Array.get(o, i));
                    }
                    return;
                }
                return;
        }
    }
}
