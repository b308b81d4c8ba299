/*
 * Reads its options from intent booleans and a report target, builds its layout in code (wheel,
 * four text rows, a button), then creates a ScanMessageHandler on the main looper and a ScanWorker
 * that reports through it. handleButtonClick disables the button and runs ScanWorker.runScan on a
 * new thread, so the work is off the main thread and progress comes back through the handler.
 * showResult sends result 1001 and replaces this screen with the scan log.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.asset.sync.ResultCallback;
import app.log.LogUtil;
import app.scan.ScanWorker;
import app.scan.dialog.ScanButtonClickListener;
import app.scan.ui.ScanMessageHandler;
import app.settings.SettingsIo;
import com.WellaVik.mVaccine.b2b2c.util.ProgressWheel;
import config.Options;

/**
 * The full-screen scan (its handler is ScanMessageHandler kind 5): a progress wheel, the file
 * being scanned, the counts and the engine version; the start button runs the scan worker, and a
 * scan with detections ends in the scan log.
 */
public final class ScanActivity extends Activity {
    public static final String TAG = "";
    public static ResultCallback scanResultListener;

    public ScanMessageHandler handler;
    public ScanWorker scanWorker;
    public ProgressDialog progressDialog;
    public Dialog dialog;
    public Dialog promptDialog;
    public View startButton;
    public Button promptButton;
    public ProgressWheel progressWheel;
    public TextView fileText;
    public TextView scannedText;
    public TextView versionText;
    public TextView detectedText;
    public boolean lockButton;
    public boolean showTotal;
    public boolean promptEnabled;
    public boolean promptShown;
    public boolean promptAllowed;
    public boolean useUpdate;
    public boolean useProgress;
    public boolean notifyFinish;
    public boolean sendReport;
    public boolean includeAll;
    public boolean scanStopped;
    public String versionName = "";
    public String updateDate = "";
    public String patternVersion = "";
    public String reportTarget;
    public ArrayList resultData = new ArrayList();

    /** The start button: runs the scan once. */
    public static void handleButtonClick(ScanActivity activity) {
        // The button is disabled before the scan starts, so a second tap cannot start another run
        // while this one is going.
        View button = activity.startButton;
        if (button != null) {
            button.setEnabled(false);
        }
        // Cleared so that the new run does not start out marked as stopped.
        activity.scanStopped = false;
        ScanWorker worker = activity.scanWorker;
        // Before onCreate has set the worker, no scan starts and the button stays disabled.
        if (worker != null) {
            new Thread(worker::runScan).start();
        }
    }

    /** Ends the scan with its detections: the scan log is shown. */
    public final void showResult(ArrayList data) {
        // The result goes out with an empty value array and code 1001. The log screen gets no
        // extras: it reads the detections from the scan result database itself.
        SettingsIo.setResultAndBroadcast(this, new String[0], 1001);
        startActivity(new Intent(this, ResultLogActivity.class));
        // Finishing here means that pressing back in the log does not return to the ended scan.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra falls back to false, except useProgress, which defaults to true;
        // reportTarget stays null when it is absent.
        useUpdate = intent.getBooleanExtra(LogUtil.decodeString(""), false);
        useProgress = intent.getBooleanExtra(SettingsIo.decodeString(""), true);
        notifyFinish = intent.getBooleanExtra(LogUtil.decodeString(""), false);
        sendReport = intent.getBooleanExtra(SettingsIo.decodeString(""), false);
        includeAll = intent.getBooleanExtra(LogUtil.decodeString(""), false);
        showTotal = intent.getBooleanExtra(SettingsIo.decodeString(""), false);
        promptEnabled = intent.getBooleanExtra(LogUtil.decodeString(""), false);
        promptAllowed = intent.getBooleanExtra(SettingsIo.decodeString(""), false);
        lockButton = intent.getBooleanExtra(LogUtil.decodeString(""), false);
        reportTarget = intent.getStringExtra(SettingsIo.decodeString(""));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        progressWheel = new ProgressWheel(this);
        // The wheel fills the width at a fixed height of 400 pixels.
        layout.addView(progressWheel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
        fileText = new TextView(this);
        scannedText = new TextView(this);
        detectedText = new TextView(this);
        versionText = new TextView(this);
        layout.addView(fileText);
        layout.addView(scannedText);
        layout.addView(detectedText);
        layout.addView(versionText);
        Button button = new Button(this);
        button.setText(android.R.string.ok);
        startButton = button;
        layout.addView(button);
        setContentView(layout);

        // Messages from the worker thread are handled on the main looper, the only thread where
        // these views may be changed.
        handler = new ScanMessageHandler(this, getMainLooper());
        scanWorker = new ScanWorker(this, new Options(0, false, false, false), handler);
        startButton.setOnClickListener(new ScanButtonClickListener(this, 0));
    }

    @Override
    protected void onDestroy() {
        // Each dialog that was created is dismissed before the activity goes, so none stays
        // attached to a destroyed window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (promptDialog != null) {
            promptDialog.dismiss();
        }
        super.onDestroy();
    }
}
