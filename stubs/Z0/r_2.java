// Stand-in for Play services' ResolveAccountResponse under its shortened name: b = account
// accessor binder, c = connection result.
package Z0;

import android.os.IBinder;

import W0.a_2;

public class r_2 {
    public IBinder b;
    public a_2 c;
}
