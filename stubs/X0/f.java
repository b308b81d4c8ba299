// Stand-in for Play services' GoogleApi (shortened X0.f): b(kind, call) runs a TaskApiCall against
// this client and returns its task. Kind 0 is a read and 1 a write; both run the same way here.
package X0;

import android.content.Context;

import com.google.android.gms.common.api.internal.TaskApiCall;

import o1.TaskImpl;
import o1.c_2;

public abstract class f {
    public final Context context;

    protected f(Context context) {
        this.context = context;
    }

    public final TaskImpl b(int kind, TaskApiCall call) {
        c_2 source = new c_2();
        try {
            call.remoteCall.accept(this, source);
        } catch (RuntimeException e) {
            source.trySetException(e);
        }
        return source.a;
    }
}
