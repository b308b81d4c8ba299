/*
 * Builds one non-cancelable alert from the intent's result code and message. The OK button gets
 * the BackgroundScanDialogListener action that actionFor maps the code to, and only code 1210 adds
 * a Cancel button with action 2. The code is also kept in the static scanState, where it outlives
 * this activity.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import java.util.ArrayList;

import app.scan.dialog.BackgroundScanDialogListener;
import common.AppUtils;
import logging.LogUtils;

/**
 * Shows a background scan's result dialog when BackgroundScanActivity could no longer show it:
 * the result code and message it was started with, and the buttons of
 * BackgroundScanDialogListener for that code.
 */
public final class BackgroundScan extends Activity {
    public static int scanState;

    public String permission;
    public String scanType;
    public int scanCount;
    public int detectCount;
    public long scanTime;
    public ArrayList detectList;
    public AlertDialog dialog;

    /** The dialog action for a result code (see BackgroundScanDialogListener). */
    public static int actionFor(int code) {
        // A code not listed here, including 0 when the intent carries no code extra, maps to
        // action 8; for example 1220 gives 3 and 1260 gives 6.
        switch (code) {
            case 1200:
                return 0;
            case 1210:
                return 1;
            case 1220:
                return 3;
            case 1240:
                return 4;
            case 1250:
                return 5;
            case 1260:
                return 6;
            default:
                return 8;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int code = getIntent().getIntExtra(LogUtils.decode(""), 0);
        String message = getIntent().getStringExtra(AppUtils.decode(""));
        permission = getIntent().getStringExtra(LogUtils.decode(""));
        scanType = getIntent().getStringExtra(AppUtils.decode(""));
        // Static, so every instance and any other class reads the same last code.
        scanState = code;
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new BackgroundScanDialogListener(this, actionFor(code)));
        // Only this code offers a second choice; every other code shows OK alone.
        if (code == 1210) {
            builder.setNegativeButton(android.R.string.cancel, new BackgroundScanDialogListener(this, 2));
        }
        dialog = builder.create();
        // An activity that is already finishing does not show the dialog, so no window is attached
        // to a screen that is going away.
        if (!isFinishing()) {
            dialog.show();
        }
    }
}
