// Stand-in for kotlinx.coroutines' LimitedDispatcher under its shortened name: E() = next queued
// task (null when none), c = the dispatcher it runs on.
package i3;

import java.util.concurrent.ConcurrentLinkedQueue;

import k3.l_2;

public class i {
    public final ConcurrentLinkedQueue<Runnable> d = new ConcurrentLinkedQueue<>();
    public final l_2 c;

    public i(l_2 dispatcher) {
        this.c = dispatcher;
    }

    public final Runnable E() {
        return d.poll();
    }
}
