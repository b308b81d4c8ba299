package app.scan.dialog;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.activity.ScanActivity;

import app.scan.ScanWorker;
import app.settings.SettingsIo;

/**
 * Buttons of the scan screen's detection dialogs (ScanActivity), by kind: 6 remote control found
 * (1250), 0, 4 and 5 a detection (1200), 1 a warning the scan goes on after (1220), 2 and 3 the
 * confirm dialog's end (1210) and go-on (1210). The detected item (permission) goes with the
 * result; the waiting scan worker learns through its stage whether to go on (1) or end (2).
 */
public final class ScanMessageDialogListener implements DialogInterface.OnClickListener {
    public final ScanActivity activity;
    public final String permission;
    public final int kind;

    public ScanMessageDialogListener(ScanActivity activity, String permission, int kind) {
        this.activity = activity;
        this.permission = permission;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String[] values = {permission};
        ScanWorker worker = activity.scanWorker;
        switch (kind) {
            case 1:
                SettingsIo.setResultAndBroadcast(activity, values, 1220);
                if (worker != null) {
                    worker.stage = 1;
                }
                return;
            case 2:
                SettingsIo.setResultAndBroadcast(activity, values, 1210);
                if (worker != null) {
                    worker.stage = 2;
                }
                activity.finish();
                return;
            case 3:
                SettingsIo.setResultAndBroadcast(activity, values, 1210);
                if (worker != null) {
                    worker.stage = 1;
                }
                return;
            case 6:
                SettingsIo.setResultAndBroadcast(activity, values, 1250);
                activity.finish();
                return;
            default:
                SettingsIo.setResultAndBroadcast(activity, values, 1200);
                if (worker != null) {
                    worker.stage = 2;
                }
                activity.finish();
                return;
        }
    }
}
