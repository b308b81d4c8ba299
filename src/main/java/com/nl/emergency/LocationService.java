/*
 * Keeps location updates running only while a client is bound: onBind starts them and returns the
 * LocalBinder, and onUnbind and onDestroy stop them. The locationCallback field is the only state
 * the start and stop paths share. A non-null value means updates are registered, so each path does
 * nothing when called a second time. The location client is reached through helperLazy cast to
 * LocationHelper, and updates are delivered on the main looper.
 */
package com.nl.emergency;

import I2.g_2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import app.device.LocationHelper;
import app.location.ComponentFactory;
import app.location.LocalBinder;
import app.location.LocationUpdateCallback;

import com.google.android.gms.location.LocationRequest;

/**
 * Bound service (MainActivity binds it after login when location is permitted): while bound it takes
 * high-accuracy location updates and LocationUpdateCallback reports each one to the location API.
 */
public final class LocationService extends Service {
    public static final int defaultState = 0;

    // Interval between location updates.
    private static final long UPDATE_INTERVAL_MILLIS = 10000L;

    public final String tag = "LocationService";
    public final LocalBinder binder = new LocalBinder();
    public final g_2 helperLazy = new g_2(new ComponentFactory(0, this));
    /**
     * Null exactly when no updates are registered with the client.
     */
    private LocationUpdateCallback locationCallback;

    @Override
    public IBinder onBind(Intent intent) {
        // Starting here ties the updates to the binding, not to the service's own lifetime.
        startLocationUpdates();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopLocationUpdates();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Also stops here, so updates end even when the service is destroyed without onUnbind
        // having run.
        stopLocationUpdates();
        super.onDestroy();
    }

    private void startLocationUpdates() {
        // A second bind while updates are registered would otherwise register a second callback.
        if (locationCallback != null) {
            return;
        }
        // 0 is PERMISSION_GRANTED, so this returns only when neither fine nor coarse location is
        // granted; either one alone is enough to continue.
        if (checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0
                && checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != 0) {
            Log.d(tag, "위치 권한 없음");
            // locationCallback stays null, so a later bind tries again.
            return;
        }
        Log.d(tag, "위치 업데이트 시작");
        // Stored before the request so stopLocationUpdates can always remove the same callback
        // object.
        locationCallback = new LocationUpdateCallback(this);
        // 100 = PRIORITY_HIGH_ACCURACY
        LocationRequest request = new LocationRequest.Builder(100, UPDATE_INTERVAL_MILLIS).build();
        LocationHelper helper = (LocationHelper) helperLazy.a();
        ((j1.a_2) helper.client.a()).requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
    }

    private void stopLocationUpdates() {
        if (locationCallback == null) {
            return;
        }
        Log.d(tag, "위치 업데이트 중지");
        LocationHelper helper = (LocationHelper) helperLazy.a();
        ((j1.a_2) helper.client.a()).removeLocationUpdates(locationCallback);
        // Cleared so the next bind can register again.
        locationCallback = null;
    }
}
