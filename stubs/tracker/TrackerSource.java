// Stand-in for WorkManager's BroadcastReceiverConstraintTracker (filed as tracker.TrackerSource):
// the receiver sets the tracked state; type tells which constraint it tracks (0 charging,
// 1 battery not low, otherwise storage not low).
package tracker;

public class TrackerSource {
    public final int type;
    public Object state;

    public TrackerSource(int type) {
        this.type = type;
    }

    /** Keeps the new state; an unchanged state is ignored. */
    public void setState(Object newState) {
        synchronized (this) {
            if (state != null && state.equals(newState)) {
                return;
            }
            state = newState;
        }
    }
}
