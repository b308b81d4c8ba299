// Stand-in for Play services' TaskApiCall.Builder, under the shortened name the code calls:
// c = autoResolveMissingFeatures, d = methodKey, e = the remote call, a() = build().
package Y0;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.api.internal.TaskApiCall;

public final class k_2 {
    public boolean c = true;
    public int d;
    public RemoteCall e;

    public final TaskApiCall a() {
        if (e == null) {
            throw new IllegalArgumentException("execute parameter required");
        }
        return new TaskApiCall(e, c, d);
    }
}
