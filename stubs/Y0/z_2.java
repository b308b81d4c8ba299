// Stand-in for Play services' SignInCoordinator under its shortened name: j = connection
// callbacks, i = sign-in client, g = requested scopes.
package Y0;

import java.util.Set;

import X0.c_2;

public class z_2 {
    public q_2 j;
    public c_2 i;
    public Set g;
}
