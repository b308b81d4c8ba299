// Stand-in for WorkManager's StorageNotLowTracker (filed as tracker.StorageTracker): type 2.
package tracker;

import worker.Logger2;

public class StorageTracker extends TrackerSource {
    public static final String TAG = Logger2.tagWithPrefix("StorageNotLowTracker");

    public StorageTracker() {
        super(2);
    }
}
