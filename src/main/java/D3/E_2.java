/*
 * Converts a body parameter with the n_2 converter and stores the result as the builder's request
 * body k. A null value or a conversion failure becomes an error from b0_2 that names the method
 * and parameter index.
 */
package D3;

import java.io.IOException;
import java.lang.reflect.Method;

public final class E_2 extends b0_2 {
    public final Method d;
    public final int e;
    public final n_2 f;

    public E_2(Method method, int index, n_2 converter) {
        this.d = method;
        this.e = index;
        this.f = converter;
    }

    @Override
    public final void a(Q_2 builder, Object o) {
        Method method = this.d;
        int i = this.e;
        if (o == null) {
            throw b0_2.o(method, i, "Body parameter value must not be null.");
        }
        try {
            // The cast expects the converter to yield an l3.z_2, and any other result fails here
            // with ClassCastException.
            builder.k = (l3.z_2) this.f.l(o);
        } catch (IOException e) {
            throw b0_2.p(method, e, i, "Unable to convert " + o + " to RequestBody");
        }
    }
}
