package app.scan.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import app.scan.ScanWorker;
import app.settings.SettingsIo;
import ui.ScanFragment;

/**
 * Buttons of the scan screen's dialogs, by the code the dialog was made for (ScanFragment's
 * codes): the remote-control alert ends the scan (1250), the engine error cleans up and ends it
 * (1240), a detection ends it (1200), a warning lets it go on (1220), the confirm dialog ends
 * (positive) or goes on (negative) (1210), and the network dialog retries or ends (1000).
 * Going on or ending is told to the waiting scan worker through its stage (1 or 2).
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final ScanFragment fragment;
    public final int code;

    public DialogClickListener(ScanFragment fragment, int code) {
        this.fragment = fragment;
        this.code = code;
    }

    private void setStage(int stage) {
        ScanWorker worker = fragment.scanner;
        if (worker != null) {
            worker.stage = stage;
        }
    }

    private void end(int result, String... values) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            SettingsIo.setResultAndBroadcast(activity, values, result);
            activity.finish();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ScanFragment f = fragment;
        if (code == f.requestCode) {
            setStage(2);
            end(1250);
        } else if (code == f.scanResultCode) {
            Context context = f.getActivity();
            if (context != null) {
                SettingsIo.cleanupTempFiles(context.getApplicationContext());
            }
            setStage(2);
            end(1240);
        } else if (code == f.permissionRequestCode) {
            setStage(2);
            end(1200);
        } else if (code == f.scanBusyCode) {
            setStage(1);
            Activity activity = f.getActivity();
            if (activity != null) {
                SettingsIo.setResultAndBroadcast(activity, new String[0], 1220);
            }
        } else if (code == f.scanStartCode) {
            setStage(2);
            end(1210);
        } else if (code == f.scanStopCode) {
            setStage(1);
            Activity activity = f.getActivity();
            if (activity != null) {
                SettingsIo.setResultAndBroadcast(activity, new String[0], 1210);
            }
        } else if (code == f.scanCancelledCode) {
            ScanWorker worker = f.scanner;
            if (worker != null) {
                new Thread(worker::runScan).start();
            }
        } else {
            end(1000);
        }
    }
}
