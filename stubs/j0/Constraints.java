// Stand-in for WorkManager's Constraints (the code never names its shortened class): the network
// type a work spec needs (1 not required, 2 connected, 3 unmetered, 4 not roaming, 5 metered) and
// whether it needs charging, battery not low and storage not low.
package j0;

public final class Constraints {
    public int requiredNetworkType = 1;
    public boolean requiresCharging;
    public boolean requiresBatteryNotLow;
    public boolean requiresStorageNotLow;
}
