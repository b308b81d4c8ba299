package common;

import android.content.Context;

import app.database.DatabaseHelper;

/**
 * Counts shown on the background scan screen: the installed apps (all of them are scanned) and
 * the apps the scan result database lists as detected.
 */
public final class ScanStatistics {
    public static final StatisticsAccessor accessor = new StatisticsAccessor();

    public final Context context;

    public ScanStatistics(Context context) {
        this.context = context;
    }

    public final int getTotalCount() {
        return context.getPackageManager().getInstalledPackages(0).size();
    }

    public final int getScannedCount() {
        return getTotalCount();
    }

    public final int getThreatCount() {
        return DatabaseHelper.guard.getInstance(context).listAllEntries().size();
    }
}
