/*
 * Base activity for OPBackgroundActivity. onCreate removes the title bar and styles the status and
 * navigation bars from the OPUIDesign singleton. A back press may ask for confirmation through an
 * alert dialog. finishActivity runs the onBeforeFinish hook before finish. Starting an activity
 * with options and pausing both suppress the transition animation.
 */
package com.priretec.onepass.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.priretec.onepass.common.OPAlertDialogBuilder;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCPayload;
import com.priretec.onepass.fido.uaf.util.TLVHelper;
import com.priretec.onepass.state.OnePassSessionState;
import com.priretec.onepass.state.ServerEndpoints;

public class OPBaseActivity extends Activity
{
    private static final String CLASS_NAME = "";
    /**
     * Public flag reset to false on every onCreate.
     */
    public boolean isProcessing;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called by finishActivity just before finish; it is empty here, so a subclass can override it
     * to clean up.
     */
    public void onBeforeFinish() {}

    /**
     * The first argument is the resource type and the second the resource name, looked up in this
     * app's package; getIdentifier yields 0 when no such resource exists.
     */
    public int getResourceId(String className, String fieldName)
    {
        return getResources().getIdentifier(fieldName, className, getPackageName());
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        this.overridePendingTransition(0, 0);
    }

    /**
     * The confirm button of the back-press dialog and the secure-mode back press without the
     * dialog both close through here, so onBeforeFinish runs before finish on those paths.
     */
    public void finishActivity(boolean isAnimate) {
        OnePassLogger.d("", TLVHelper.decodeXorString(""), MetadataTOCPayload.xorDecode(""));
        onBeforeFinish();
        finish();
        OnePassLogger.d("", TLVHelper.decodeXorString(""), MetadataTOCPayload.xorDecode(""));
    }

    private void applyStatusAndNavigationBar() {
        OPUIDesign opUIDesign = OPUIDesign.getInstance();

        opUIDesign.changeStatusBarColor(this);
        // A positive value is used as a color resource id, -1 picks a color resource looked up by
        // name, and 0 or any other negative value leaves the navigation bar color unchanged.
        if(opUIDesign.getNavigationBarColor() > 0) {
            getWindow().setNavigationBarColor(getResources().getColor(opUIDesign.getNavigationBarColor()));
        } else if(opUIDesign.getNavigationBarColor() == -1) {
            getWindow().setNavigationBarColor(getResources().getColor(getResourceId(TLVHelper.decodeXorString(""), MetadataTOCPayload.xorDecode(""))));
        }

        // With a light navigation bar, the light status flag is added only when the design also
        // asks for a light status bar.
        if(opUIDesign.isLightNavigationBar()) {
            if(opUIDesign.getLightStatusBar()) {
                getWindow().getDecorView().setSystemUiVisibility(0x80000000 | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(0x80000000 | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }
        OnePassLogger.i("", TLVHelper.decodeXorString(""), new StringBuilder(MetadataTOCPayload.xorDecode("")).append(opUIDesign.getLightStatusBar()).toString());
        // Covers only a light status bar without a light navigation bar, and replaces all
        // visibility flags with the light status flag; when both are light, the branch above has
        // already set them.
        if(opUIDesign.getLightStatusBar() == true && opUIDesign.isLightNavigationBar() == false) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void onBackPressed()
    {
        OnePassLogger.d("", TLVHelper.decodeXorString(""), MetadataTOCPayload.xorDecode(""));

        // Back acts only in secure mode. When enabled, it shows a non-cancelable dialog whose
        // positive button finishes and whose negative button only dismisses; when not enabled, it
        // finishes at once. Outside secure mode the press is ignored, since super.onBackPressed is
        // never called.
        if(ServerEndpoints.isSecureMode()) {
            if(ServerEndpoints.isEnabled()) {
                AlertDialog.Builder alert = new OPAlertDialogBuilder(this);
                String contents = getString(RaonUtil.getResourceId(TLVHelper.decodeXorString(""), MetadataTOCPayload.xorDecode(""), this));
                String title = OnePassSessionState.getDefaultLabel(this);
                alert.setCancelable(false)
                        .setTitle(title)
                        .setMessage(contents)
                        .setNegativeButton(RaonUtil.getResourceId(TLVHelper.decodeXorString(""), MetadataTOCPayload.xorDecode(""), this), new DismissDialogListener(this))
                        .setPositiveButton(RaonUtil.getResourceId(TLVHelper.decodeXorString(""), MetadataTOCPayload.xorDecode(""), this), new ConfirmDialogListener(this));
                alert.show();
            } else {
                finishActivity(true);
            }
        }
        OnePassLogger.d("", TLVHelper.decodeXorString(""), MetadataTOCPayload.xorDecode(""));
    }

    /***************************************************************************************************************
     * Life Cycle Method
     ****************************************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnePassLogger.d("", TLVHelper.decodeXorString(""), MetadataTOCPayload.xorDecode(""));
        // requestWindowFeature must run before any content view is set, and subclasses such as
        // OPBackgroundActivity set theirs only after super.onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        applyStatusAndNavigationBar();
        isProcessing = false;
        OnePassLogger.d("", TLVHelper.decodeXorString(""), MetadataTOCPayload.xorDecode(""));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Suppresses the transition animation each time the activity pauses.
        this.overridePendingTransition(0,0);
    }
}
