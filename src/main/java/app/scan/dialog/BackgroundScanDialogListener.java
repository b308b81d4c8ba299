/*
 * Handles a button press on a dialog raised by a BackgroundScan screen, picking one of eight
 * outcomes by the action code fixed at construction; any other code falls to a default. Every
 * outcome except 7 reports a numeric code and a permission list through
 * SettingsIo.setResultAndBroadcast and then finishes the screen. Outcomes 0, 1 and 4 also set the
 * shared root flag to 2, cancel notification 12345 and close the task with finishAffinity, while 2
 * and 3 set the flag to 1. Outcome 7 instead opens ResultLogActivity with the scan's figures and
 * waits for its result under request code 777.
 */
package app.scan.dialog;

import app.settings.SettingsIo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScan;
import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.WellaVik.mVaccine.b2b2c.activity.ResultLogActivity;
import common.AppUtils;
import common.MessageText;

public final class BackgroundScanDialogListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; the value is not checked, so anything outside 0 to 7 takes
     * the default branch.
     */
    public final int action;
    public final BackgroundScan scan;

    public BackgroundScanDialogListener(BackgroundScan scan, int action) {
        this.action = action;
        this.scan = scan;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BackgroundScan scan = this.scan;
        switch (action) {
            case 0: {
                dialog.dismiss();
                // Only the pending permission is passed here, whereas cases 4, 6 and the default
                // pass an empty array.
                SettingsIo.setResultAndBroadcast(scan, new String[]{scan.permission}, 1200);
                // Flag 2 goes with closing the whole task, while cases 2 and 3 set 1 and finish
                // only this activity.
                BackgroundScanActivity.Companion.setRootFlag(2);
                Context appContext = scan.getApplicationContext();
                V2.h.b(appContext, MessageText.text(""));
                AppUtils.cancelNotification(appContext, 12345);
                scan.finish();
                scan.setResult(0);
                // finishAffinity also closes the activities below this one in the same task, not
                // just the scan screen.
                scan.finishAffinity();
                return;
            }
            case 1: {
                dialog.dismiss();
                // Same teardown as case 0, except that it reports 1210 rather than 1200.
                SettingsIo.setResultAndBroadcast(scan, new String[]{scan.permission}, 1210);
                Context appContext = scan.getApplicationContext();
                V2.h.b(appContext, SettingsIo.decodeXorA(""));
                AppUtils.cancelNotification(appContext, 12345);
                BackgroundScanActivity.Companion.setRootFlag(2);
                scan.finish();
                scan.setResult(0);
                scan.finishAffinity();
                return;
            }
            case 2: {
                dialog.dismiss();
                // Reports 1210 (1220 in case 3), sets root flag 1 and calls only finish, so
                // activities beneath this one stay open.
                SettingsIo.setResultAndBroadcast(scan, new String[]{scan.permission}, 1210);
                BackgroundScanActivity.Companion.setRootFlag(1);
                scan.finish();
                return;
            }
            case 3: {
                dialog.dismiss();
                SettingsIo.setResultAndBroadcast(scan, new String[]{scan.permission}, 1220);
                BackgroundScanActivity.Companion.setRootFlag(1);
                scan.finish();
                return;
            }
            case 4: {
                Context appContext = scan.getApplicationContext();
                V2.h.b(appContext, SettingsIo.decodeXorA(""));
                // Temporary files are cleaned before the broadcast, and the broadcast carries no
                // permission.
                SettingsIo.cleanupTempFiles(appContext);
                dialog.dismiss();
                SettingsIo.setResultAndBroadcast(scan, new String[0], 1240);
                BackgroundScanActivity.Companion.setRootFlag(2);
                scan.finish();
                scan.setResult(0);
                scan.finishAffinity();
                return;
            }
            case 5: {
                dialog.dismiss();
                // Cases 5 and 6 only report and finish; they leave the root flag and notifications
                // untouched.
                SettingsIo.setResultAndBroadcast(scan, new String[]{scan.permission}, 1250);
                scan.finish();
                return;
            }
            case 6: {
                dialog.dismiss();
                SettingsIo.setResultAndBroadcast(scan, new String[0], 1260);
                scan.finish();
                return;
            }
            case 7: {
                int state = BackgroundScan.scanState;
                // Nothing is reported or finished here; the screen stays open so it can receive
                // the log screen's result for request 777.
                Intent intent = new Intent(scan, ResultLogActivity.class);
                intent.putExtra(AppUtils.xorDecodeA(""), scan.scanType);
                intent.putExtra(MessageText.text(""), false);
                intent.putExtra(AppUtils.xorDecodeA(""), scan.scanCount);
                intent.putExtra(MessageText.text(""), scan.detectCount);
                intent.putExtra(AppUtils.xorDecodeA(""), scan.scanTime);
                intent.putExtra(MessageText.text(""), scan.detectList);
                scan.startActivityForResult(intent, 777);
                return;
            }
            default: {
                // Unlike every other branch that closes the screen, this one does not call dismiss
                // before finishing.
                SettingsIo.setResultAndBroadcast(scan, new String[0], 1100);
                scan.finish();
                return;
            }
        }
    }
}
