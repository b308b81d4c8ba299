/*
 * Response body that reports only a stored media type and length. Its raw source cannot be read,
 * so e() throws instead of returning one.
 */
package D3;

public final class B_2 extends app.vpn.E_2 {
    public final l3.s_2 b;
    public final long c;

    public B_2(l3.s_2 mediaType, long length) {
        this.b = mediaType;
        this.c = length;
    }

    @Override
    public final y3.j_2 e() {
        throw new IllegalStateException("Cannot read raw response body of a converted body.");
    }

    @Override
    public final long a() {
        return this.c;
    }

    @Override
    public final l3.s_2 b() {
        return this.b;
    }
}
