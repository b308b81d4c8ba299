// Stand-in for Play services' per-client connection callbacks (GoogleApiManager) under their
// shortened name: a = client, b = api key, c/d = account accessor and scopes, e = service
// broker connected, f.j = the manager's api clients by key, b(result) = connection failed.
package Y0;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import W0.a_2;
import X0.c_2;
import Z0.g_2;

public class q_2 {
    public final c_2 a;
    public final Object b;
    public g_2 c;
    public Set d;
    public boolean e;
    public final Manager f;

    public q_2(Manager manager, c_2 client, Object apiKey) {
        this.f = manager;
        this.a = client;
        this.b = apiKey;
    }

    public void b(a_2 result) {
        o_2 apiClient = (o_2) f.j.get(b);
        if (apiClient != null) {
            apiClient.o(result, null);
        }
    }

    public static final class Manager {
        public final Map j = new HashMap();
    }
}
