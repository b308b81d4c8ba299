// Stand-in for WorkManager's Trackers under its shortened name: a = battery charging, b = battery
// not low, c = network state, d = storage not low.
package s0;

public final class i {
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;

    public i(Object batteryCharging, Object batteryNotLow, Object networkState, Object storageNotLow) {
        this.a = batteryCharging;
        this.b = batteryNotLow;
        this.c = networkState;
        this.d = storageNotLow;
    }
}
