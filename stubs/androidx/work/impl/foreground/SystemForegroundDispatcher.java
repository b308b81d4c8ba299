// Stand-in for WorkManager's SystemForegroundDispatcher: the fields its constraint-tracking task
// (TaskRunnable kind 18) reads. a.n = the processor, b.b = the task dispatcher, c = lock,
// f_2 = tracked work specs, g = constraint jobs, h_2 = the constraints tracker.
package androidx.work.impl.foreground;

import java.util.HashMap;
import java.util.Map;

public class SystemForegroundDispatcher {
    public final WorkManager a;
    public final TaskExecutor b;
    public final Object c = new Object();
    public final Map f_2 = new HashMap();
    public final Map g = new HashMap();
    public Object h_2;

    public SystemForegroundDispatcher(k0.f processor, Object dispatcher) {
        this.a = new WorkManager(processor);
        this.b = new TaskExecutor(dispatcher);
    }

    public static final class WorkManager {
        public final k0.f n;

        WorkManager(k0.f processor) {
            this.n = processor;
        }
    }

    public static final class TaskExecutor {
        public final Object b;

        TaskExecutor(Object dispatcher) {
            this.b = dispatcher;
        }
    }
}
