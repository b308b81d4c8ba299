/*
 * Handles dialog button presses on the scan screen, choosing an action by the kind fixed at
 * construction. Kind 0 deletes temporary files, sets an empty result with code 1240 and finishes
 * the activity. Kind 1 halts scanning and notifies the activity's handler. Any other kind starts a
 * background task.
 */
package app.scan.dialog;

import app.settings.SettingsIo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.WellaVik.mVaccine.b2b2c.activity.ScanActivity;

import app.keypad.BackgroundTask;
import app.scan.ScanWorker;

public final class ScanDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ScanActivity activity;

    public ScanDialogClickListener(ScanActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface d, int buttonId) {
        ScanActivity activity = this.activity;
        switch (kind) {
            case 0:
                String tag = "";
                Context appCtx = activity.getApplicationContext();
                V2.h.b(appCtx, SettingsIo.decodeXorA(tag));

                SettingsIo.cleanupTempFiles(appCtx);
                d.dismiss();

                String[] arr = new String[0];
                int resultCode = 1240;
                SettingsIo.setResultAndBroadcast(activity, arr, resultCode);

                // The worker may be absent, so its stage is set to 2 only when it exists, after
                // the result is set and before finish.
                ScanWorker worker = activity.scanWorker;
                if (worker != null) {
                    worker.stage = 2;
                }

                activity.finish();
                break;
            case 1:
                // The dialog, worker and handler are each null-checked because any of them may not
                // exist yet.
                Dialog dlg = activity.dialog;
                if (dlg != null) dlg.dismiss();

                ScanWorker w1 = activity.scanWorker;
                if (w1 != null) w1.stopPendingCheck();

                activity.scanStopped = true;

                Handler h1 = activity.handler;
                if (h1 != null) h1.sendEmptyMessage(16);
                break;
            default:
                Dialog dlg2 = activity.dialog;
                if (dlg2 != null) dlg2.dismiss();

                // The task is given this listener and runs on a new thread, so the click callback
                // returns without waiting for it.
                Thread t = new Thread(new BackgroundTask(28, this));
                t.start();
                break;
        }
    }
}
