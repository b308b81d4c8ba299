// Stand-in for Play services' SignInResponse under its shortened name: b = connection result,
// c = resolve-account response.
package n1;

import W0.a_2;
import Z0.r_2;

public class f {
    public a_2 b;
    public r_2 c;
}
