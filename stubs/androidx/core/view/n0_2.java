// Stand-in for an AndroidX API-level helper (shortened name n0_2) that the FIDO SDK's keystore
// code calls on Android 11+; AndroidX is not available in this build.
package androidx.core.view;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

public final class n0_2 {

    private n0_2() {
    }

    /** Keys usable for the given seconds after a strong biometric authentication (API 30). */
    public static void e(KeyGenParameterSpec.Builder builder, int timeoutSeconds) {
        builder.setUserAuthenticationParameters(timeoutSeconds, KeyProperties.AUTH_BIOMETRIC_STRONG);
    }
}
