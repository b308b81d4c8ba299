// Stand-in for OkHttp 4's RealConnectionPool under its shortened name, built with the default
// ConnectionPool settings (5 idle connections kept for 5 minutes); the served OkHttp 3 pool does
// the work.
package p3;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;

public final class n_2 {
    public final o3.d_2 taskRunner;
    public final ConnectionPool pool = new ConnectionPool(5, 5, TimeUnit.MINUTES);

    public n_2(o3.d_2 taskRunner) {
        this.taskRunner = taskRunner;
    }
}
