// Stand-in for okio's Okio logger holder (shortened name y3.p_2).
package y3;

import java.util.logging.Logger;

public final class p_2 {
    public static final Logger a = Logger.getLogger("okio.Okio");

    private p_2() {
    }
}
