// Stand-in for the listener queue inside Play services' Task implementation: i(listener) adds a
// listener, flush(task) hands the completed task to each queued listener once.
package o1;

import java.util.ArrayDeque;

public final class ListenerQueue {
    private final ArrayDeque<e_2> queue = new ArrayDeque<>();

    public final void i(e_2 listener) {
        synchronized (queue) {
            queue.add(listener);
        }
    }

    public final void flush(b_2 task) {
        while (true) {
            e_2 next;
            synchronized (queue) {
                next = queue.poll();
            }
            if (next == null) {
                return;
            }
            next.deliver(task);
        }
    }
}
