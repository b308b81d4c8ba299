package com.priretec.onepass.oms.asm.api.dialog.ui.mfinger;

/**
 * What the fingerprint dialog tells its screen: the finger was accepted, the user cancelled, the
 * sensor is locked out, or another error.
 */
public interface FingerPrintInterface {
    void onOk();

    void onCancel();

    void onLockout();

    void passError(int code, String message);
}
