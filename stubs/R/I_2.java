// Stand-in for AndroidX's FragmentManager under its shortened name (only the members the code calls).
package R;

import android.util.Log;

public class I_2 {
    /** FragmentManager.isLoggingEnabled(level): whether the "FragmentManager" tag logs at this level. */
    public static boolean E(int level) {
        return Log.isLoggable("FragmentManager", level);
    }
}
