package common;

import android.content.Context;

/**
 * The scan statistics' companion (ScanStatistics.accessor): hands out the statistics of the app.
 */
public final class StatisticsAccessor {
    private ScanStatistics instance;

    public final synchronized Object getInstance(Context context) {
        if (instance == null) {
            instance = new ScanStatistics(context.getApplicationContext());
        }
        return instance;
    }
}
