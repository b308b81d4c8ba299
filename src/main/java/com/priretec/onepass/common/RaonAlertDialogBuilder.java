/*
 * Builds Android alert dialogs whose theme resource comes from the session state and a style
 * resource looked up by name.
 */
package com.priretec.onepass.common;

import android.app.AlertDialog;
import android.content.Context;

import com.priretec.onepass.ResponseManager;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.state.OnePassSessionState;

public class RaonAlertDialogBuilder extends AlertDialog.Builder {
    private static final String TAG = "RaonAlert";

    public RaonAlertDialogBuilder(Context context) {
        // The second Builder argument is a theme resource id; here it is whatever
        // OnePassSessionState.getRetryCount returns for this context.
        super(context, OnePassSessionState.getRetryCount(context));
        OnePassLogger.d(TAG, "RaonAlert", ObjectCheck.decode(""));
        // Sets the theme on the caller's context itself, so views later inflated from that context
        // use it too.
        context.setTheme(RaonUtil.getResourceId(ResponseManager.decode(""), ObjectCheck.decode(""), context));
        OnePassLogger.d(TAG, "RaonAlert", ResponseManager.decode(""));
    }
}
