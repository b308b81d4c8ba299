/*
 * Handles a button press on a permission dialog in BackgroundScanActivity, where each action
 * reports the permission given at construction with a numeric code through
 * SettingsIo.setResultAndBroadcast. Actions 1, 2 and 4 and the default move the shared static
 * scanWorker to stage 2 and finish the activity, and 1, 2 and 4 also cancel notification 12345.
 * Actions 3 and 5 move the worker to stage 1 and leave the activity open. Action 0 only reports
 * 1250 and finishes, and every branch dismisses the dialog first.
 */
package app.scan.dialog;

import app.settings.SettingsIo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import app.scan.ScanWorker;
import common.AppUtils;

public final class ScanPermissionDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final BackgroundScanActivity activity;
    /**
     * Wrapped in a one-element array for every broadcast, so each press reports on this single
     * permission.
     */
    public final String permission;

    public ScanPermissionDialogListener(BackgroundScanActivity activity, String permission, int action) {
        this.action = action;
        this.activity = activity;
        this.permission = permission;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                dialog.dismiss();
                String[] perms = {permission};
                Activity act = activity;
                SettingsIo.setResultAndBroadcast(act, perms, 1250);
                act.finish();
                return;
            }
            case 1: {
                dialog.dismiss();
                String[] perms = {permission};
                BackgroundScanActivity act = activity;
                SettingsIo.setResultAndBroadcast(act, perms, 1200);
                Context appContext = act.getApplicationContext();
                // Case 2 below repeats exactly these steps, so the two actions behave the same.
                V2.h.b(appContext, SettingsIo.decodeXorA(""));
                AppUtils.cancelNotification(appContext, 12345);
                ScanWorker worker = BackgroundScanActivity.scanWorker;
                if (worker != null) {
                    worker.stage = 2;
                }
                act.finish();
                return;
            }
            case 2: {
                dialog.dismiss();
                String[] perms = {permission};
                BackgroundScanActivity act = activity;
                SettingsIo.setResultAndBroadcast(act, perms, 1200);
                Context appContext = act.getApplicationContext();
                V2.h.b(appContext, SettingsIo.decodeXorA(""));
                AppUtils.cancelNotification(appContext, 12345);
                ScanWorker worker = BackgroundScanActivity.scanWorker;
                if (worker != null) {
                    worker.stage = 2;
                }
                act.finish();
                return;
            }
            case 3: {
                dialog.dismiss();
                String[] perms = {permission};
                // The activity is not finished here, and the worker, if present, is set to stage 1
                // rather than 2.
                SettingsIo.setResultAndBroadcast(activity, perms, 1220);
                ScanWorker worker = BackgroundScanActivity.scanWorker;
                if (worker != null) {
                    worker.stage = 1;
                }
                return;
            }
            case 4: {
                dialog.dismiss();
                String[] perms = {permission};
                BackgroundScanActivity act = activity;
                SettingsIo.setResultAndBroadcast(act, perms, 1210);
                Context appContext = act.getApplicationContext();
                // Unlike cases 1 and 2, the text passed here comes from SettingsIo.decodeXorC.
                V2.h.b(appContext, SettingsIo.decodeXorC(""));
                AppUtils.cancelNotification(appContext, 12345);
                ScanWorker worker = BackgroundScanActivity.scanWorker;
                if (worker != null) {
                    worker.stage = 2;
                }
                act.finish();
                return;
            }
            case 5: {
                dialog.dismiss();
                String[] perms = {permission};
                // Same as case 3 except that it reports 1210 instead of 1220.
                SettingsIo.setResultAndBroadcast(activity, perms, 1210);
                ScanWorker worker = BackgroundScanActivity.scanWorker;
                if (worker != null) {
                    worker.stage = 1;
                }
                return;
            }
            default: {
                dialog.dismiss();
                String[] perms = {permission};
                Activity act = activity;
                // The default matches case 1 except that it does not cancel the notification.
                SettingsIo.setResultAndBroadcast(act, perms, 1200);
                ScanWorker worker = BackgroundScanActivity.scanWorker;
                if (worker != null) {
                    worker.stage = 2;
                }
                act.finish();
                return;
            }
        }
    }
}
