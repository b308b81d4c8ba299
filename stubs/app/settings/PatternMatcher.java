// Stand-in for a Play services location lambda under its shortened name: kind 25 is the
// current-location call, run against the fused location client with its request (payload).
package app.settings;

import com.google.android.gms.common.api.internal.RemoteCall;

import o1.c_2;

public final class PatternMatcher implements RemoteCall {
    public final int kind;
    public final Object payload;
    /** As a reference holder: the value it holds. */
    public Object value;

    public PatternMatcher(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void accept(Object client, c_2 source) {
        ((j1.a_2) client).deliverCurrentLocation((l1.a_2) payload, source);
    }
}
