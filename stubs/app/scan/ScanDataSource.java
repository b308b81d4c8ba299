// Stand-in for a Play services location lambda under its shortened name: remoteCall is the
// last-location call, run against the fused location client.
package app.scan;

import com.google.android.gms.common.api.internal.RemoteCall;

public final class ScanDataSource {
    public static final RemoteCall remoteCall = (client, source) -> ((j1.a_2) client).deliverLastLocation(source);

    private ScanDataSource() {
    }
}
