/*
 * Turns screen-capture blocking on and off for an activity through one shared ScreenBlockManager,
 * and asks for overlay permission when it is missing. All AntiCapture instances share that
 * manager, because it is built once and kept in a static field. Starting requires
 * Settings.canDrawOverlays; without it, the overlay settings screen is launched through
 * MainActivity's result launcher. The PREF_KEY_ANTICAPTURE_START flag in PREF_BASIC records that
 * blocking is on, so a repeated start does nothing until stop clears it. Both start and stop give
 * up when ScreenBlockManager.checkStatus returns a negative value.
 */
package com.nl.emergency.util.solution.capture;

import I2.c_2;
import I2.g_2;

import V2.h;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import common.PermissionManager;

import com.nl.emergency.view.MainActivity;

import e.e_2;

import callbacks.BytesEncoder;

import app.view.VpnEventHandler;

import app.location.ComponentFactory;

import security.rootcheck.ScreenBlockManager;

public final class AntiCapture {
    private int REQUEST_PERMISSIONS;
    private final BytesEncoder listener;
    private final Context context;
    private final String TAG = "AntiCapture";
    /**
     * Read only through getManager, which takes the value with a() and casts it to
     * ScreenBlockManager.
     */
    private final c_2 managerLazy = new g_2(new ComponentFactory(5, this));

    public AntiCapture(Context context, BytesEncoder listener) {
        h.f(context, "context");
        h.f(listener, "listener");
        this.context = context;
        this.listener = listener;

        // Reads the manager once so it exists before any start or stop; the checkStatus result on
        // the next line is discarded.
        getManager().getClass();
        ScreenBlockManager.checkStatus(context);
    }

    public static final ScreenBlockManager getManagerFor(AntiCapture smthing) {
        return createManager(smthing);
    }

    private final ScreenBlockManager getManager() {
        return (ScreenBlockManager) ((g_2) managerLazy).a();
    }

    private final boolean isPermission() {
        return Settings.canDrawOverlays(context);
    }

    // Creates the shared manager on first use and binds it to the given context.
    private static final ScreenBlockManager createManager(AntiCapture instance) {
        Context context = instance.context;
        if (ScreenBlockManager.instance == null) {
            synchronized (ScreenBlockManager.class) {
                ScreenBlockManager manager = new ScreenBlockManager();
                manager.stopped = false;
                manager.context = context;
                ScreenBlockManager.instance = manager;
            }
        }
        // Once set, the stored instance is returned to every caller and keeps the context of the
        // first AntiCapture that created it.
        return ScreenBlockManager.instance;
    }

    public final BytesEncoder getListener() {
        return this.listener;
    }

    public final void startAntiCapture(Activity activity) {
        h.f(activity, "activity");
        if (isPermission()) {
            getManager().getClass();
            // A true flag means blocking already counts as started, so nothing is applied again.
            if (activity.getSharedPreferences("PREF_BASIC", 0).getBoolean("PREF_KEY_ANTICAPTURE_START", false)) {
                Log.e(TAG, "isPermission true false");
                return;
            }

            Log.e(TAG, "isPermission true true");
            ScreenBlockManager manager_ = getManager();
            manager_.getClass();
            // A negative status returns before the flag is written, so it stays false and a later
            // call can try again.
            if (ScreenBlockManager.checkStatus(activity) < 0) {
                return;
            }
            // commit writes synchronously, so the flag is stored before blocking is applied.
            SharedPreferences.Editor editor = activity.getSharedPreferences("PREF_BASIC", 0).edit();
            editor.putBoolean("PREF_KEY_ANTICAPTURE_START", true);
            editor.commit();
            manager_.applyBlocking(activity, false);
            return;
        }

        // Without overlay permission, open the system settings screen to request it.
        Log.e(TAG, "isPermission false false");
        // The cast assumes the constructor's listener is a VpnEventHandler; any other BytesEncoder
        // throws ClassCastException here.
        VpnEventHandler listener = (VpnEventHandler) this.listener;
        listener.getClass();

        int i = MainActivity.defaultState;
        MainActivity mainActivity = listener.activity;
        PermissionManager permissionManager = mainActivity.getPermissionManager();
        e_2 activityResultLauncher = mainActivity.antiCaptureLauncher;
        if (activityResultLauncher != null) {
            permissionManager.getClass();
            // The package: URI opens the overlay permission screen for this app's own package.
            activityResultLauncher.a(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                    Uri.parse("package:" + permissionManager.context.getPackageName())));
            return;
        }

        // Reached only when antiCaptureLauncher is null; h.k receives the field name, and throw
        // null ends the method if that call returns.
        h.k("antiCaptureLauncher");
        throw null;
    }

    public final void stopAntiCapture(Activity activity) {
        h.f(activity, "activity");
        ScreenBlockManager manager = getManager();
        manager.getClass();

        // Same gate as in start: a negative status leaves the flag and the manager's stopped field
        // unchanged.
        if (ScreenBlockManager.checkStatus(activity) < 0) {
            return;
        }
        SharedPreferences.Editor editor = activity.getSharedPreferences("PREF_BASIC", 0).edit();
        editor.putBoolean("PREF_KEY_ANTICAPTURE_START", false);
        editor.commit();
        // stopped is set before applyBlocking is called with true, the opposite of the false
        // passed when starting.
        manager.stopped = true;
        manager.applyBlocking(activity, true);
    }
}
