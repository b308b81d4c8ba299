// Stand-in for WorkManager's WorkerWrapper under its shortened name: c = work spec, d = worker,
// p = the worker's result future, f = its result, r = log tag, b() = work finished.
package k0;

import app.util4.o_2;

public class r_2 {
    public static final String r = "WorkerWrapper";

    public o_2 c;
    public Worker d;
    public final u0.k_2 p = new u0.k_2();
    public j0.o_2 f;
    public boolean finished;

    public void b() {
        finished = true;
    }

    public static class Worker {
        /** startWork(): the worker's result future. */
        public Object d() {
            u0.k_2 future = new u0.k_2();
            future.l(new j0.o_2());
            return future;
        }
    }
}
