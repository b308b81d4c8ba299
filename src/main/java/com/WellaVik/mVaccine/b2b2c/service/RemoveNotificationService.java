package com.WellaVik.mVaccine.b2b2c.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import common.AppUtils;

/**
 * Started once a scan notification is up: when the app's task is removed it takes the scan's
 * notifications (12345 running, 123456 result) down and stops.
 */
public final class RemoveNotificationService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AppUtils.cancelNotification(getApplicationContext(), 12345);
        AppUtils.cancelNotification(getApplicationContext(), 123456);
        stopSelf();
    }
}
