// Stand-in for the binder proxy of Play services' IAccountAccessor under its shortened name.
package Z0;

import android.os.IBinder;

public class H_2 implements g_2 {
    public final IBinder binder;
    public final String descriptor;

    public H_2(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
