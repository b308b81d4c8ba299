// Stand-in for WorkManager's WorkForegroundUpdater under its shortened name: a = its task
// executor (c(task) runs the task).
package t0;

import java.util.concurrent.Executor;

public class t_2 {
    public final TaskExecutor a;

    public t_2(Executor executor) {
        this.a = new TaskExecutor(executor);
    }

    public static final class TaskExecutor {
        public final Executor executor;

        TaskExecutor(Executor executor) {
            this.executor = executor;
        }

        public void c(Runnable task) {
            executor.execute(task);
        }
    }
}
