// Stand-in for Play services' fused location client (shortened j1.a_2, the FusedLocationProviderClient
// implementation) over android.location.LocationManager. Tasks complete through o1.c_2 and their
// listeners run on the executor they were added with.
package j1;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import app.locationapi.LocationResultListener;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import o1.TaskImpl;
import o1.c_2;

public final class a_2 extends X0.f {
    private final LocationManager manager;
    private final Map<LocationResultListener, LocationListener> updates = new HashMap<>();

    public a_2(Context context) {
        super(context);
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    // FusedLocationProviderClient.getLastLocation(): the freshest location any provider has, or null.
    public final TaskImpl getLastLocation() {
        Y0.k_2 builder = new Y0.k_2();
        builder.e = (client, source) -> ((a_2) client).deliverLastLocation(source);
        builder.d = 2414;
        return b(0, builder.a());
    }

    // FusedLocationProviderClient.getCurrentLocation(request, cancellationToken); the token is unused.
    public final TaskImpl getCurrentLocation(final l1.a_2 request, Object cancellationToken) {
        Y0.k_2 builder = new Y0.k_2();
        builder.e = (client, source) -> ((a_2) client).deliverCurrentLocation(request, source);
        builder.d = 2415;
        return b(0, builder.a());
    }

    // FusedLocationProviderClient.requestLocationUpdates(request, callback, looper): each location the
    // chosen provider reports reaches callback as a one-location LocationResult on looper.
    public final TaskImpl requestLocationUpdates(LocationRequest request, final LocationResultListener callback, Looper looper) {
        c_2 source = new c_2();
        String provider = pickProvider(request.priority, false);
        if (provider == null) {
            source.setException(new IllegalStateException("no location provider"));
            return source.a;
        }
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        try {
            synchronized (updates) {
                LocationListener previous = updates.put(callback, listener);
                if (previous != null) {
                    manager.removeUpdates(previous);
                }
            }
            manager.requestLocationUpdates(provider, request.intervalMillis, 0f, listener, looper);
            source.setResult(null);
        } catch (SecurityException e) {
            synchronized (updates) {
                updates.remove(callback);
            }
            source.setException(e);
        }
        return source.a;
    }

    // FusedLocationProviderClient.removeLocationUpdates(callback).
    public final TaskImpl removeLocationUpdates(LocationResultListener callback) {
        c_2 source = new c_2();
        LocationListener listener;
        synchronized (updates) {
            listener = updates.remove(callback);
        }
        if (listener != null) {
            manager.removeUpdates(listener);
        }
        source.setResult(null);
        return source.a;
    }

    // Remote call of getLastLocation.
    public final void deliverLastLocation(c_2 source) {
        try {
            source.trySetResult(freshestLastKnown());
        } catch (SecurityException e) {
            source.trySetException(e);
        }
    }

    // Remote call of getCurrentLocation: a last known location no older than maxUpdateAgeMillis, else
    // a fresh fix from the provider the priority picks; null when no provider is enabled or none
    // comes (LocationManager gives up after its own timeout).
    public final void deliverCurrentLocation(l1.a_2 request, final c_2 source) {
        try {
            Location last = freshestLastKnown();
            if (last != null && ageMillis(last) <= request.maxUpdateAgeMillis) {
                source.trySetResult(last);
                return;
            }
            String provider = pickProvider(request.priority, true);
            if (provider == null) {
                source.trySetResult(null);
                return;
            }
            if (Build.VERSION.SDK_INT >= 30) {
                manager.getCurrentLocation(provider, null, o1.d_2.a, source::trySetResult);
            } else {
                manager.requestSingleUpdate(provider, source::trySetResult, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            source.trySetException(e);
        }
    }

    private Location freshestLastKnown() {
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || ageMillis(location) < ageMillis(best))) {
                best = location;
            }
        }
        return best;
    }

    private static long ageMillis(Location location) {
        if (location.getElapsedRealtimeNanos() > 0) {
            return (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1_000_000L;
        }
        return System.currentTimeMillis() - location.getTime();
    }

    // High accuracy (100) prefers GPS, every other priority the network provider.
    private String pickProvider(int priority, boolean enabledOnly) {
        String[] order = priority == 100
                ? new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        for (String provider : order) {
            if (manager.getAllProviders().contains(provider) && (!enabledOnly || manager.isProviderEnabled(provider))) {
                return provider;
            }
        }
        return null;
    }
}
