// Stand-in for Play services' ConnectionResult under its shortened name: b = status code
// (0 = success).
package W0;

public class a_2 {
    public final int b;

    public a_2(int statusCode) {
        this.b = statusCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + b + "}";
    }
}
