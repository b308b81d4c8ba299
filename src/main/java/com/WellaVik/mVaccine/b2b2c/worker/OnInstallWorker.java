package com.WellaVik.mVaccine.b2b2c.worker;

import android.content.Context;
import android.os.Looper;

import app.scan.ScanWorker;
import app.scan.ui.ScanMessageHandler;
import config.Options;

/**
 * The background-work form of the real-time scan of a newly installed app (WorkManager is not
 * part of this build: doWork runs it directly): it checks the one package, and its handler
 * (ScanMessageHandler kind 2) reports the result and calls finishTask.
 */
public final class OnInstallWorker {
    public final Context context;
    public final String scanTarget;
    public String scanKey;
    public boolean includeAll;
    public boolean scanOption;
    public boolean finished;

    public OnInstallWorker(Context context, String scanTarget) {
        this.context = context;
        this.scanTarget = scanTarget;
    }

    /** Checks the package; the result arrives through the handler on the main looper. */
    public final void doWork() {
        ScanMessageHandler handler = new ScanMessageHandler(this, Looper.getMainLooper());
        new ScanWorker(context, new Options(0, false, false, false), handler).checkPackage(scanTarget);
    }

    public final void finishTask() {
        finished = true;
    }
}
