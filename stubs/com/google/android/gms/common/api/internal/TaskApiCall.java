// Stand-in for Play services' TaskApiCall (com.google.android.gms.common.api.internal): a remote
// call with its method key, as built by Y0.k_2 and run by X0.f.b.
package com.google.android.gms.common.api.internal;

public final class TaskApiCall {
    public final RemoteCall remoteCall;
    public final boolean autoResolveMissingFeatures;
    public final int methodKey;

    public TaskApiCall(RemoteCall remoteCall, boolean autoResolveMissingFeatures, int methodKey) {
        this.remoteCall = remoteCall;
        this.autoResolveMissingFeatures = autoResolveMissingFeatures;
        this.methodKey = methodKey;
    }
}
