/*
 * Serves the device-fingerprint authenticator for the ASM. isEnrollment asks FingerprintManager,
 * register and authenticate both start FingerMainActivity with a request code, and setup sends the
 * user to the system security settings. m_context must be set through setContext before any call,
 * because the constructor leaves it null. With a null context, isEnrollment returns false and the
 * dialog methods send the generic error. FingerMainActivity, not this helper, returns the result
 * through the ASM's result receiver.
 */
package com.priretec.onepass.oms.asm.api.dialog;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.FingerMainActivity;
import com.priretec.onepass.oms.asm.storage.AuthenticatorDatabase;
import com.priretec.onepass.oms.model.AuthManager;

/**
 * User verification with the device's fingerprint (FingerMainActivity): request 1 registers,
 * request 2 authenticates. The activity answers through the ASM's result receiver.
 */
public class ASMAccessOSFingerDlgHelper extends ASMAccessDlgHelper {

    /**
     * Sent as the "req" extra so FingerMainActivity can tell registration from authentication.
     */
    static final int REQUEST_REGISTER = 1;
    static final int REQUEST_AUTHENTICATE = 2;

    public ASMAccessOSFingerDlgHelper(ASMProcessorActivity activity, AuthenticatorDatabase asmDbHelper,
            AuthManager authDbHelper, Handler handler) {
        super(activity, asmDbHelper, authDbHelper, handler);
    }

    /** Enrolled when the device has at least one fingerprint. */
    @Override
    public boolean isEnrollment(Bundle extras) {
        // Every check must pass: a missing context, no manager, no sensor or no enrolled
        // fingerprint each make the result false.
        FingerprintManager manager = m_context == null ? null : m_context.getSystemService(FingerprintManager.class);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    @Override
    public boolean isEvaluate(Bundle extras) {
        return true;
    }

    /** Fingerprints are the device's own; there is nothing to reset here. */
    @Override
    public boolean resetEnrollment(String userId, boolean resetAllUsers, Bundle extras) {
        return true;
    }

    @Override
    public void openRegisterInputDialog(byte[] sessionID, Bundle extras, Bundle registerExtras) {
        start(REQUEST_REGISTER, sessionID, extras);
    }

    @Override
    public void openAuthenticateInputDialog(byte[] sessionID, Bundle extras, Bundle registerExtras) {
        start(REQUEST_AUTHENTICATE, sessionID, extras);
    }

    /** Opens the device's security settings, where fingerprints are enrolled. */
    @Override
    public void openSetupDialog(byte[] sessionID, Bundle extras, Bundle registerExtras) {
        Context context = m_context;
        // Without a context the settings screen cannot be started, so the request gets the generic
        // error response instead.
        if (context == null) {
            returnErrorResponse();
            return;
        }
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        // Needed because the context may not be an Activity, and Android throws when a
        // non-Activity context starts an activity without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Both callers pass the session ID as the second argument, and it is sent under the "aaid"
     * extra.
     */
    private void start(int request, byte[] aaid, Bundle extras) {
        Context context = m_context;
        // m_activity is checked as well because its result receiver goes into the intent, and the
        // finger activity has no other way to reply.
        if (context == null || m_activity == null) {
            returnErrorResponse();
            return;
        }
        Intent intent = new Intent(context, FingerMainActivity.class);
        // The caller's extras go in first, so the "req", "aaid" and "receiver" values set
        // afterwards replace any entries with the same keys.
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("req", request);
        intent.putExtra("aaid", aaid);
        intent.putExtra("receiver", m_activity.getResultReceiver());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
