// Stand-in for WorkManager's NetworkNotRoamingController under its shortened name.
package p0;

/**
 * Unlike WorkManager, which checks only the connection below API 24, c() here applies the roaming
 * test on every API level.
 */
public final class g_2 extends e_2 {
    public g_2(q0.e_2 tracker) {
        super(tracker);
    }

    @Override
    public boolean b(s0.o_2 workSpec) {
        return workSpec.j.requiredNetworkType == 4;
    }

    @Override
    public boolean c(Object state) {
        q0.NetworkState network = (q0.NetworkState) state;
        return !network.isConnected || !network.isNotRoaming;
    }
}
