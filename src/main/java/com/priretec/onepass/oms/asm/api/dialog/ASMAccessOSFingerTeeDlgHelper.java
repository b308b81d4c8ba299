/*
 * Routes the ASM's fingerprint registration and authentication requests to a keystore-backed
 * fingerprint screen and reports whether the device can serve them. Both input dialogs go through
 * start(), which picks the biometric-prompt screen or the older fingerprint screen, hands it the
 * request code, the session bytes and the ASM's result receiver, and leaves the answer to that
 * screen. It needs m_context, and start() also needs m_activity. When one of them is missing it
 * answers with an error response and opens nothing.
 */
package com.priretec.onepass.oms.asm.api.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.BiometricPromptMainActivityKeyChainSign;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.FingerMainActivityKeyChainSign;
import com.priretec.onepass.oms.asm.storage.AuthenticatorDatabase;
import com.priretec.onepass.oms.model.AuthManager;

/**
 * User verification with a fingerprint-bound key in the device's keystore (TEE): the biometric
 * prompt where the platform has it, else the fingerprint dialog. Request 1 registers, 2
 * authenticates; the activity answers through the ASM's result receiver.
 */
public class ASMAccessOSFingerTeeDlgHelper extends ASMAccessDlgHelper {

    public ASMAccessOSFingerTeeDlgHelper(ASMProcessorActivity activity, AuthenticatorDatabase asmDbHelper,
            AuthManager authDbHelper, Handler handler) {
        super(activity, asmDbHelper, authDbHelper, handler);
    }

    @Override
    public boolean isEnrollment(Bundle extras) {
        // With no context the helper reports no enrollment. Otherwise it reports one when a
        // fingerprint is available on the device.
        return m_context != null && BiometricPromptMainActivityKeyChainSign.isFingerprintAvailable(m_context);
    }

    @Override
    public boolean isEvaluate(Bundle extras) {
        // Always reports the authenticator as usable. Fingerprint availability is only checked in
        // isEnrollment.
        return true;
    }

    @Override
    public boolean resetEnrollment(String userId, boolean resetAllUsers, Bundle extras) {
        // Reports success without changing anything. No store is touched here.
        return true;
    }

    @Override
    public void openRegisterInputDialog(byte[] sessionID, Bundle extras, Bundle registerExtras) {
        // The request codes are taken from ASMAccessOSFingerDlgHelper, and the session ID travels
        // to the screen as its "aaid" extra.
        start(ASMAccessOSFingerDlgHelper.REQUEST_REGISTER, sessionID, extras);
    }

    @Override
    public void openAuthenticateInputDialog(byte[] sessionID, Bundle extras, Bundle registerExtras) {
        start(ASMAccessOSFingerDlgHelper.REQUEST_AUTHENTICATE, sessionID, extras);
    }

    /** Opens the device's security settings, where fingerprints are enrolled. */
    @Override
    public void openSetupDialog(byte[] sessionID, Bundle extras, Bundle registerExtras) {
        Context context = m_context;
        // Answering with an error means the ASM still gets a response when there is no context to
        // start from.
        if (context == null) {
            returnErrorResponse();
            return;
        }
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        // Needed because m_context may not be an Activity, and starting an activity from such a
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void start(int request, byte[] aaid, Bundle extras) {
        Context context = m_context;
        if (context == null || m_activity == null) {
            returnErrorResponse();
            return;
        }
        // Chooses the screen: the biometric-prompt screen where it is enabled, else the
        // fingerprint-dialog screen.
        Class<?> screen = BiometricPromptMainActivityKeyChainSign.isBiometricPromptEnabled()
                ? BiometricPromptMainActivityKeyChainSign.class : FingerMainActivityKeyChainSign.class;
        Intent intent = new Intent(context, screen);
        // The caller's extras are copied first. The req, aaid and receiver keys written after them
        // therefore replace any extras of the same name.
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("req", request);
        // The bytes are turned into text with the platform default charset. A null session stays a
        // null extra.
        intent.putExtra("aaid", aaid == null ? null : new String(aaid));
        // The started screen sends its outcome back through this receiver.
        intent.putExtra("receiver", m_activity.getResultReceiver());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
