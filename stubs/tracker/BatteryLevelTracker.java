// Stand-in for WorkManager's BatteryNotLowTracker (filed as tracker.BatteryLevelTracker): type 1.
package tracker;

import worker.Logger2;

public class BatteryLevelTracker extends TrackerSource {
    public static final String TAG = Logger2.tagWithPrefix("BatteryNotLowTracker");

    public BatteryLevelTracker() {
        super(1);
    }
}
