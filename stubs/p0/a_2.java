// Stand-in for WorkManager's merged constraint controllers under their shortened name, by kind:
// 0 battery charging, 1 battery not low, 2 network connected, 3 network unmetered, 4 storage not low.
package p0;

import android.os.Build;

public final class a_2 extends e_2 {
    public final int kind;

    public a_2(q0.e_2 tracker, int kind) {
        super(tracker);
        this.kind = kind;
    }

    public a_2(q0.a_2 tracker) {
        this(tracker, 1);
    }

    @Override
    public boolean b(s0.o_2 workSpec) {
        j0.Constraints constraints = workSpec.j;
        switch (kind) {
            case 0:
                return constraints.requiresCharging;
            case 1:
                return constraints.requiresBatteryNotLow;
            case 2:
                return constraints.requiredNetworkType == 2;
            case 3:
                return constraints.requiredNetworkType == 3;
            default:
                return constraints.requiresStorageNotLow;
        }
    }

    @Override
    public boolean c(Object state) {
        switch (kind) {
            case 2: {
                q0.NetworkState network = (q0.NetworkState) state;
                return Build.VERSION.SDK_INT >= 26 ? !(network.isConnected && network.isValidated) : !network.isConnected;
            }
            case 3: {
                q0.NetworkState network = (q0.NetworkState) state;
                return !network.isConnected || network.isMetered;
            }
            default:
                return !((Boolean) state);
        }
    }
}
