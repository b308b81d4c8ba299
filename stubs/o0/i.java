// Stand-in for WorkManager's WorkConstraintsTrackerKt under its shortened name:
// a(tracker, spec, dispatcher, listener) = listen(...), returning the listening job. Nothing
// tracks constraints here, so the job only stands for the subscription. a_3 = log tag.
package o0;

import app.util4.o_2;

import coroutine.dispatch.H_2;
import coroutine.dispatch.Q_2;

import kotlinx.coroutines.JobKt;

public final class i {
    public static final String a_3 = "WorkConstraintsTracker";

    private i() {
    }

    public static Q_2 a(Object tracker, o_2 spec, H_2 dispatcher, Object listener) {
        return new Q_2(JobKt.Job(null));
    }
}
