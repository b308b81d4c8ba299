package com.WellaVik.mVaccine.b2b2c.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.log.LogUtil;
import app.scan.ScanWorker;
import app.scan.ui.ScanMessageHandler;
import callback.CallbackRunnable;
import config.Options;

/**
 * The real-time scan of a newly installed app: started with the package, it checks that one
 * package (ScanWorker.checkPackage); its handler (ScanMessageHandler kind 1) reports the result
 * and calls finishTask, which stops the service.
 */
public final class OnInstallService extends Service {
    public boolean includeAll;
    public boolean scanOption;
    public String scanKey;
    public String scanTarget;
    public ScanWorker scanWorker;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        scanTarget = intent.getStringExtra(LogUtil.decodeString(""));
        scanKey = intent.getStringExtra(LogUtil.decodeString(""));
        includeAll = intent.getBooleanExtra(LogUtil.decodeString(""), false);
        scanOption = intent.getBooleanExtra(LogUtil.decodeString(""), false);
        if (scanTarget == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        ScanMessageHandler handler = new ScanMessageHandler(this, getMainLooper());
        scanWorker = new ScanWorker(this, new Options(0, false, false, false), handler);
        new Thread(new CallbackRunnable(scanWorker, scanTarget, 0)).start();
        return START_NOT_STICKY;
    }

    /** The check of the package is over. */
    public final void finishTask(String unused) {
        stopSelf();
    }
}
