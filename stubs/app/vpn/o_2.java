// Stand-in for OkHttp 4's Headers under its shortened name: the name/value array it is built from.
package app.vpn;

public final class o_2 {
    public final String[] namesAndValues;

    public o_2(String[] namesAndValues) {
        this.namesAndValues = namesAndValues;
    }
}
