/*
 * Runnable shared through one static instance; when run, it calls runScan on
 * BackgroundScanActivity's static scanWorker and does nothing if that worker is null.
 */
package app.scan.dialog;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import app.scan.ScanWorker;

public final class ScanStopRunnable implements Runnable {
    public static final ScanStopRunnable instance = new ScanStopRunnable();

    @Override
    public final void run() {
        ScanWorker worker = BackgroundScanActivity.scanWorker;
        if (worker != null) {
            worker.runScan();
        }
    }
}
