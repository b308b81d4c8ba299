/*
 * Adds one named parameter value to the builder as text. Kind 0 goes through builder.a, kind 1
 * through builder.b and any other kind through builder.d, each passing the name and the encoded
 * flag. All three constructor branches store the same fields, so kind matters only when a value is
 * applied.
 */
package D3;

import java.util.Objects;

public final class F_2 extends b0_2 {
    public final int d;
    public final String e;
    public final b_2 f;
    public final boolean g;

    public F_2(String name, int kind, boolean encoded) {
        this.d = kind;
        switch (kind) {
            case 1:
                b_2 converter = b_2.b;
                // A null name fails at construction with a NullPointerException reading "name ==
                // null", not later when a request is built.
                this.e = (String) Objects.requireNonNull(name, "name == null");
                this.f = converter;
                this.g = encoded;
                return;
            case 2:
                b_2 converter2 = b_2.b;
                this.e = (String) Objects.requireNonNull(name, "name == null");
                this.f = converter2;
                this.g = encoded;
                return;
            default:
                b_2 converter3 = b_2.b;
                this.e = (String) Objects.requireNonNull(name, "name == null");
                this.f = converter3;
                this.g = encoded;
                return;
        }
    }

    @Override
    public final void a(Q_2 builder, Object o) {
        switch (this.d) {
            case 0:
                // The value is turned into text with toString, and a null argument is skipped
                // silently rather than rejected.
                if (o != null) {
                    String value = o.toString();
                    // If toString returns null, that value is dropped the same way as a null
                    // argument.
                    if (value != null) {
                        builder.a(this.e, value, this.g);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                if (o != null) {
                    String value = o.toString();
                    if (value != null) {
                        builder.b(this.e, value, this.g);
                        return;
                    }
                    return;
                }
                return;
            default:
                if (o != null) {
                    String value = o.toString();
                    if (value != null) {
                        builder.d(this.e, value, this.g);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
