package util;

import android.content.Context;

/**
 * Permission check of the FIDO SDK's biometric screens.
 */
public final class Logger2 {

    private Logger2() {
    }

    /** Context.checkSelfPermission: PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
