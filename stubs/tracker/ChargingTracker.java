// Stand-in for WorkManager's BatteryChargingTracker (filed as tracker.ChargingTracker): type 0.
package tracker;

import worker.Logger2;

public class ChargingTracker extends TrackerSource {
    public static final String TAG = Logger2.tagWithPrefix("BatteryChrgTracker");

    public ChargingTracker() {
        super(0);
    }
}
