// Stand-in for Play services' per-api client holder under its shortened name:
// o(result, exception) = connection failed.
package Y0;

import W0.a_2;

public class o_2 {
    public a_2 failure;

    public void o(a_2 result, Exception exception) {
        this.failure = result;
    }
}
