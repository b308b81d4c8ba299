package com.priretec.onepass.oms.asm.api.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.asm.storage.AuthenticatorDatabase;
import com.priretec.onepass.oms.asm.utility.ASMInstaller;
import com.priretec.onepass.oms.model.AuthManager;

/**
 * Base of the user-verification dialogs of the ASM's own authenticators (PIN, Samsung Pass,
 * silent, OS fingerprint): the ASM handler asks it whether the user is enrolled, and has it open
 * the register, authenticate or setup input; the result goes back to the handler as a message.
 */
public abstract class ASMAccessDlgHelper {

    protected ASMProcessorActivity m_activity;
    protected AuthenticatorDatabase m_asmDbHelper;
    protected AuthManager m_authDbHelper;
    protected Handler m_handler;
    protected Context m_context;
    protected int m_wrongPasscodeCnt = 0;

    protected ASMAccessDlgHelper(ASMProcessorActivity activity, AuthenticatorDatabase asmDbHelper,
            AuthManager authDbHelper, Handler handler) {
        this.m_activity = activity;
        this.m_asmDbHelper = asmDbHelper;
        this.m_authDbHelper = authDbHelper;
        this.m_handler = handler;
    }

    /**
     * Whether the AAID is one of the ASM's own authenticators, served by a subclass of this
     * helper (the others go to ASMAccessDlgSDKHelper). The AAID marks are hidden strings.
     */
    public static boolean isPreDlgHelper(String aaid) {
        return aaid != null && aaid.contains(ASMInstaller.decode(""));
    }

    public void setContext(Context context) {
        this.m_context = context;
    }

    /** Answers the ASM request with a generic error. */
    protected void returnErrorResponse() {
        if (m_activity != null) {
            m_activity.returnErrorResponseFromHelper();
        }
    }

    public abstract boolean isEnrollment(Bundle extras);

    public abstract boolean isEvaluate(Bundle extras);

    public abstract boolean resetEnrollment(String userId, boolean resetAllUsers, Bundle extras);

    public abstract void openRegisterInputDialog(byte[] sessionID, Bundle extras, Bundle registerExtras);

    public abstract void openAuthenticateInputDialog(byte[] sessionID, Bundle extras, Bundle registerExtras);

    public abstract void openSetupDialog(byte[] sessionID, Bundle extras, Bundle registerExtras);
}
