/*
 * Fingerprint callback in which every method ends by throwing; only the success path does any work
 * first, passing the result's crypto object through FingerprintHelper.
 */
package app.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

/**
 * Authentication callback whose methods all throw a NullPointerException.
 */
public final class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {
    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString) {
        throw null;
    }

    @Override
    public final void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        throw null;
    }

    @Override
    public final void onAuthenticationFailed() {
        throw null;
    }

    @Override
    public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // The result's crypto object is turned into a CryptoObjectWrapper (cipher checked first,
        // then signature, then mac), and the wrapper is discarded.
        FingerprintHelper.wrapCryptoObject(FingerprintHelper.getCryptoObjectFromResult(result));
        throw null;
    }
}
