/*
 * Handles a button press on a dialog shown by BackgroundScanActivity, choosing by the action code
 * between two outcomes and a default. Action 0 cleans temporary files and reports code 1240 with
 * no permissions. It then cancels notification 12345, moves the shared static scanWorker to stage
 * 2 if one exists, and finishes the activity. Action 1 keeps the activity open and starts
 * ResultLogActivity with the scan's target, counts, elapsed time and options, expecting a result
 * for request 777. Any other action reports 1100, logs AppHelper.vpnFlag and finishes, also
 * cancelling notifications 12345 and 123456 when the scan target equals a fixed string.
 */
package app.scan.dialog;

import app.settings.SettingsIo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.WellaVik.mVaccine.b2b2c.activity.ResultLogActivity;
import app.scan.ScanWorker;
import common.AppUtils;
import app.util4.AppHelper;
import common.DebugLog;
import common.ScanStatistics;
import common.MessageText;

public final class ScanLogDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final BackgroundScanActivity activity;

    public ScanLogDialogListener(BackgroundScanActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BackgroundScanActivity act = activity;
        switch (action) {
            case 0: {
                Context appContext = act.getApplicationContext();
                V2.h.b(appContext, SettingsIo.decodeXorA(""));
                SettingsIo.cleanupTempFiles(appContext);
                dialog.dismiss();
                SettingsIo.setResultAndBroadcast(act, new String[0], 1240);
                Context appContext2 = act.getApplicationContext();
                V2.h.b(appContext2, SettingsIo.decodeXorA(""));
                AppUtils.cancelNotification(appContext2, 12345);
                // scanWorker is a static field shared with the activity and may be null, so stage
                // is set only when a worker exists.
                ScanWorker worker = BackgroundScanActivity.scanWorker;
                if (worker != null) {
                    worker.stage = 2;
                }
                act.finish();
                return;
            }
            case 1: {
                BackgroundScanActivity.Companion companion = BackgroundScanActivity.Companion;
                Intent intent = new Intent(act.getApplicationContext(), ResultLogActivity.class);
                intent.putExtra(MessageText.text(""), act.scanTarget);
                intent.putExtra(SettingsIo.decodeXorA(""), false);
                // Both counts come from the ScanStatistics instance obtained through its accessor,
                // fetched separately for each extra.
                intent.putExtra(MessageText.text(""), ((ScanStatistics) ScanStatistics.accessor.getInstance(act.getApplicationContext())).getTotalCount());
                intent.putExtra(SettingsIo.decodeXorA(""), ((ScanStatistics) ScanStatistics.accessor.getInstance(act.getApplicationContext())).getThreatCount());
                // Elapsed time is the current time minus the worker's startTime, in milliseconds,
                // or 0 with no worker; for example, startTime 1000 and a current time of 4500 give
                // 3500.
                intent.putExtra(MessageText.text(""), (BackgroundScanActivity.scanWorker == null ? 0L : System.currentTimeMillis() - BackgroundScanActivity.scanWorker.startTime));
                intent.putExtra(SettingsIo.decodeXorA(""), act.appList);
                intent.putExtra(MessageText.text(""), act.rootRequested);
                intent.putExtra(SettingsIo.decodeXorA(""), act.scanFlag);
                intent.putExtra(MessageText.text(""), act.deepScan);
                act.startActivityForResult(intent, 777);
                return;
            }
            default: {
                SettingsIo.setResultAndBroadcast(act, new String[0], 1100);
                // The logged line is the text from DebugLog.text with AppHelper.vpnFlag appended.
                DebugLog.log(BackgroundScanActivity.TAG,
                        new StringBuilder().insert(0, DebugLog.text("")).append(AppHelper.vpnFlag).toString());
                act.finish();
                // finish does not end this method, so the check still runs; calling equals on the
                // fixed string means a null scanTarget fails the test instead of throwing.
                if (DebugLog.text("").equals(act.scanTarget)) {
                    Context appContext = act.getApplicationContext();
                    V2.h.b(appContext, DebugLog.text(""));
                    AppUtils.cancelNotification(appContext, 12345);
                    Context appContext2 = act.getApplicationContext();
                    V2.h.b(appContext2, DebugLog.text(""));
                    AppUtils.cancelNotification(appContext2, 123456);
                    return;
                }
                return;
            }
        }
    }
}
