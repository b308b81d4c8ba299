// Stand-in for WorkManager's DelayedWorkTracker under its shortened name: a = the scheduler the
// work goes to, e = log tag.
package l0;

import app.util4.o_2;

public class a_2 {
    public static final String e = "DelayedWorkTracker";

    public final Scheduler a;

    public a_2(Scheduler scheduler) {
        this.a = scheduler;
    }

    public interface Scheduler {
        void b(o_2 workSpec);
    }
}
