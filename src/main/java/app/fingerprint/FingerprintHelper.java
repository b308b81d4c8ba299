package app.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;

/**
 * Helper wrapping android.hardware.fingerprint.FingerprintManager calls that take
 * {@code Object}-typed parameters.
 */
public abstract class FingerprintHelper {

    /**
     * Returns the fingerprint manager when the device advertises the
     * {@code android.hardware.fingerprint} feature, {@code null} otherwise.
     */
    public static FingerprintManager getFingerprintManager(Context context) {
        // On devices without the feature this returns null, so callers must check before using the
        // other helpers.
        if (!context.getPackageManager().hasSystemFeature("android.hardware.fingerprint")) {
            return null;
        }
        return context.getSystemService(FingerprintManager.class);
    }

    /** Whether a fingerprint sensor is present on this device. */
    public static boolean isHardwareAvailable(Object fingerprintManager) {
        // Passing anything but a FingerprintManager throws ClassCastException. Passing null throws
        // NullPointerException.
        return ((FingerprintManager) fingerprintManager).isHardwareDetected();
    }

    /** Whether at least one fingerprint is enrolled. */
    public static boolean hasEnrolledFingerprints2(Object fingerprintManager) {
        return ((FingerprintManager) fingerprintManager).hasEnrolledFingerprints();
    }

    /** Starts fingerprint authentication with the given crypto object and callback. */
    public static void authenticateWithCrypto(Object fingerprintManager,
                                              Object cryptoObject,
                                              CancellationSignal cancellationSignal,
                                              int flags,
                                              Object authenticationCallback,
                                              Handler handler) {
        ((FingerprintManager) fingerprintManager).authenticate(
                (FingerprintManager.CryptoObject) cryptoObject,
                cancellationSignal,
                flags,
                (FingerprintManager.AuthenticationCallback) authenticationCallback,
                handler);
    }

    /** Extracts the CryptoObject from an authentication result. */
    public static FingerprintManager.CryptoObject getCryptoObjectFromResult(Object authenticationResult) {
        // The result holds no crypto object when authentication was started without one.
        // wrapCryptoObject accepts that null.
        return ((FingerprintManager.AuthenticationResult) authenticationResult).getCryptoObject();
    }

    /** Wraps a framework CryptoObject into its Signature/Cipher/Mac pieces. */
    public static CryptoObjectWrapper wrapCryptoObject(Object authenticationResultCrypto) {
        FingerprintManager.CryptoObject cryptoObject =
                (FingerprintManager.CryptoObject) authenticationResultCrypto;
        // A null input maps to null, the same as an object holding none of the three primitives.
        if (cryptoObject == null) {
            return null;
        }
        // The checks run in a fixed order: Cipher, then Signature, then Mac. A framework
        // CryptoObject is built from only one of them.
        if (cryptoObject.getCipher() != null) {
            return new CryptoObjectWrapper(cryptoObject.getCipher());
        }
        if (cryptoObject.getSignature() != null) {
            return new CryptoObjectWrapper(cryptoObject.getSignature());
        }
        if (cryptoObject.getMac() != null) {
            return new CryptoObjectWrapper(cryptoObject.getMac());
        }
        return null;
    }

    /** Rebuilds a framework CryptoObject from its Signature/Cipher/Mac pieces. */
    public static FingerprintManager.CryptoObject unwrapCryptoObject(CryptoObjectWrapper cryptoObjectWrapper) {
        // Uses the same Cipher, Signature, Mac order as wrapCryptoObject, so a round trip keeps
        // the same primitive.
        if (cryptoObjectWrapper == null) {
            return null;
        }
        if (cryptoObjectWrapper.cipher != null) {
            return new FingerprintManager.CryptoObject(cryptoObjectWrapper.cipher);
        }
        if (cryptoObjectWrapper.signature != null) {
            return new FingerprintManager.CryptoObject(cryptoObjectWrapper.signature);
        }
        if (cryptoObjectWrapper.mac != null) {
            return new FingerprintManager.CryptoObject(cryptoObjectWrapper.mac);
        }
        return null;
    }
}
