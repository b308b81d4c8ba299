/*
 * Wraps another response body. Length, media type and close pass straight to it, while reads go
 * through a y3.s_2 built over a z_2 that wraps the inner body's source.
 */
package D3;

import java.io.IOException;

public final class A_2 extends app.vpn.E_2 {
    public IOException d;
    public final app.vpn.E_2 b;
    public final y3.s_2 c;

    public A_2(app.vpn.E_2 responseBody) {
        this.b = responseBody;
        // The z_2 receives this wrapper along with the inner source, so it is tied to this
        // instance and not only to the raw stream.
        z_2 catchingSource = new z_2(this, responseBody.e());
        this.c = new y3.s_2(catchingSource);
    }

    @Override
    public final long a() {
        return this.b.a();
    }

    @Override
    public final l3.s_2 b() {
        return this.b.b();
    }

    @Override
    public final void close() {
        this.b.close();
    }

    @Override
    public final y3.j_2 e() {
        return this.c;
    }
}
