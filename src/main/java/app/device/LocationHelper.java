package app.device;

import I2.g_2;

import android.content.Context;

import app.action.RequestResultAction;
import app.content.DbOpenHelperFactory;
import app.location.ComponentFactory;

import kotlin.jvm.functions.Function1;

import o1.TaskImpl;

/**
 * Holds a context and, built on first use, the fused location client for it (ComponentFactory kind
 * 2). MainActivity, PermissionActivity and LocationService each keep one.
 */
public final class LocationHelper {
    public final Context context;
    public final g_2 client;

    public LocationHelper(Context context) {
        this.context = context;
        this.client = new g_2(new ComponentFactory(2, this));
    }

    /**
     * Asks for the last known location; callback gets it, or null when there is none or the request
     * fails. Listeners run on the main thread.
     */
    public final void getLastLocation(Function1<Object, Object> callback) {
        TaskImpl task = ((j1.a_2) client.a()).getLastLocation();
        task.addOnSuccessListener(o1.d_2.a, new DbOpenHelperFactory(4, new RequestResultAction(callback, this)));
        task.addOnFailureListener(o1.d_2.a, new DbOpenHelperFactory(5, callback));
    }
}
