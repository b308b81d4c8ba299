// Stand-in for the key-storage SDK's library loader (com.raonsecure.ksw, a vendor SDK with a
// native library, not available in this build). The Java stand-ins of this package need no native
// code, so initialising only records the application context.
package com.raonsecure.ksw;

import android.content.Context;

public final class RSKSWLibrary {
    private static Context applicationContext;

    private RSKSWLibrary() {
    }

    public static void initJniLib(Context context) {
        applicationContext = context;
    }
}
