// Stand-in for Play services' Api.Client under its shortened name: k() = requiresSignIn,
// l(accessor, scopes) = getRemoteService, h() = connectionless scopes, j(reason) = disconnect,
// i() = disconnect of a sign-in client.
package X0;

import java.util.Set;

import Z0.g_2;

public interface c_2 {
    boolean k();

    void l(g_2 accessor, Set scopes);

    Set h();

    void j(String reason);

    void i();
}
