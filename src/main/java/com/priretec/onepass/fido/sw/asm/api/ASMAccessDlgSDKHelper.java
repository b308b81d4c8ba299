package com.priretec.onepass.fido.sw.asm.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.priretec.onepass.oms.asm.storage.AuthenticatorDatabase;
import com.priretec.onepass.oms.model.AuthManager;

/**
 * Base of the SDK's own user-verification dialogs for the ASM (the pattern and PIN
 * authenticators, PatternDlgHelper and PinDlgSDKHelper): the ASM handlers call the open and
 * reset methods with the request data and the additional info, which reach the subclass's inner
 * methods as one bundle; the subclass answers the handler with a message.
 *
 * The pattern and PIN packages are not part of the build yet, so getInstance finds no helper for
 * an AAID and the handlers answer the ASM request with an error.
 */
public abstract class ASMAccessDlgSDKHelper {

    protected Context m_context;
    protected Handler m_handler;

    protected ASMAccessDlgSDKHelper(Context context, Handler handler) {
        this.m_context = context;
        this.m_handler = handler;
    }

    /** The dialog helper of the SDK authenticator with this AAID, or null when there is none. */
    public static ASMAccessDlgSDKHelper getInstance(Context context, AuthenticatorDatabase asmDbHelper,
            AuthManager authDbHelper, Handler handler, String aaid, ASMProcessorActivity activity) {
        return null;
    }

    public boolean isEnrollment(Bundle addInfo) {
        return innerIsEnrollment(addInfo != null ? addInfo : new Bundle());
    }

    public void resetEnrollment(Bundle data, Bundle addInfo) {
        innerAsyncResetEnrollment(merge(data, addInfo));
    }

    public void openRegDlg(Bundle data, int mode, Bundle addInfo) {
        innerAsnycAuthDlg(merge(data, addInfo), mode);
    }

    public void openAuthDlg(Bundle data, int mode, Bundle addInfo) {
        innerAsnycAuthDlg(merge(data, addInfo), mode);
    }

    public void openSetupDlg(Bundle data, Bundle addInfo) {
        innerAsyncSetupDlg(merge(data, addInfo));
    }

    public void openSettingDlg(Bundle data, Bundle addInfo) {
        innerAsyncSettingDlg(merge(data, addInfo));
    }

    public void release() {
        m_context = null;
        m_handler = null;
    }

    private static Bundle merge(Bundle data, Bundle addInfo) {
        Bundle bundle = data != null ? new Bundle(data) : new Bundle();
        if (addInfo != null) {
            bundle.putAll(addInfo);
        }
        return bundle;
    }

    public abstract boolean innerIsEnrollment(Bundle bundle);

    public abstract void innerAsyncResetEnrollment(Bundle bundle);

    public abstract void innerAsnycAuthDlg(Bundle bundle, int mode);

    public abstract void innerAsyncSetupDlg(Bundle bundle);

    public abstract void innerAsyncSettingDlg(Bundle bundle);
}
