/*
 * Shows a title-less progress dialog whose window dims the background at amount 0.0, so nothing
 * behind it is darkened. The layout is looked up by resource name through getResourceId. The
 * status bar switches to light icons when the shared OPUIDesign asks for it.
 */
package com.priretec.onepass.oms.asm.api.dialog.samsungpass;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;
import com.priretec.onepass.oms.asm.command.RegisterIn;
import com.priretec.onepass.oms.util.AsmStringLookup;

public class SPassProgressbarDialog extends Dialog {

    static private final String CLASS_NAME = "SPassProgressbarDialog";
    /**
     * Kept so getResourceId can reach the resources and package name of the caller's context.
     */
    private Context mContext;

    public SPassProgressbarDialog(Context context, int theme) {
        super(context, theme);
        OnePassLogger.d(CLASS_NAME, "SPassProgressbarDialog", RegisterIn.decode(""));
        mContext = context;
        // requestWindowFeature must come before setContentView, or Android rejects it once content
        // exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.0f;
        getWindow().setAttributes(lpWindow);

        setContentView(getResourceId(AsmStringLookup.decode(""), RegisterIn.decode("")));

        OnePassLogger.i(CLASS_NAME, "SPassProgressbarDialog", AsmStringLookup.decode("") + OPUIDesign.getInstance().getLightStatusBar());
        // setSystemUiVisibility replaces the whole visibility mask, so this leaves only the
        // light-status-bar flag set.
        if (OPUIDesign.getInstance().getLightStatusBar()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        OnePassLogger.d(CLASS_NAME, "SPassProgressbarDialog", RegisterIn.decode(""));
    }

    // First argument is the resource type, second the resource name.
    public int getResourceId(String pVariableName, String pResourceName) {
        // getIdentifier returns 0 when no resource of that type and name exists in the context's
        // package.
        return mContext.getResources().getIdentifier(pResourceName, pVariableName, mContext.getPackageName());
    }

}
