// Stand-in for kotlinx.coroutines.Job under its shortened name: holds the real job.
package coroutine.dispatch;

import kotlinx.coroutines.Job;

public final class Q_2 {
    public final Job job;

    public Q_2(Job job) {
        this.job = job;
    }
}
