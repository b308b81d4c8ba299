// Stand-in for WorkManager's WorkForegroundRunnable under its shortened name: a = its future,
// b = context, c = work spec, d = worker (d.b.a = work id), e = foreground updater, g = log tag.
package t0;

import android.content.Context;

import java.util.UUID;

import app.util4.o_2;
import u0.k_2;

public class r_2 {
    public static final String g = "WorkForegroundRunnable";

    public final k_2 a = new k_2();
    public Context b;
    public o_2 c;
    public Worker d;
    public t_2 e;

    public static final class Worker {
        public final Params b = new Params();
    }

    public static final class Params {
        public UUID a = UUID.randomUUID();
    }
}
