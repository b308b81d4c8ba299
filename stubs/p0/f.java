// Stand-in for WorkManager's NetworkMeteredController under its shortened name.
package p0;

/**
 * Unlike WorkManager, which checks only the connection below API 26, c() here applies the metered
 * test on every API level.
 */
public final class f extends e_2 {
    public f(q0.e_2 tracker) {
        super(tracker);
    }

    @Override
    public boolean b(s0.o_2 workSpec) {
        return workSpec.j.requiredNetworkType == 5;
    }

    @Override
    public boolean c(Object state) {
        q0.NetworkState network = (q0.NetworkState) state;
        return !network.isConnected || !network.isMetered;
    }
}
