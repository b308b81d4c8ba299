// Stand-in for Play services' IAccountAccessor under its shortened name.
package Z0;

import android.os.IInterface;

public interface g_2 extends IInterface {
}
