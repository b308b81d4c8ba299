/*
 * Base Activity that styles its window from the OPUIDesign singleton during onCreate. It removes
 * the title bar, applies the status bar colour, sets the navigation bar colour from a resource,
 * and applies a light status or navigation bar appearance. The other lifecycle methods delegate to
 * the platform, while doFinish and startActivityForResult add logging around their platform calls.
 * Subclasses must call super.onCreate before setting any content view, because
 * requestWindowFeature is accepted only before content is added.
 */
package com.priretec.onepass.fido.sw.asm.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;
import com.priretec.onepass.fido.common.ProtocolConstants;
import com.priretec.onepass.oms.asm.command.GetInfoOut;

import java.util.List;

public class ASMSuperProcessorActivity extends Activity {
    private static final String	CLASS_NAME = "ASMSuperProcessorActivity";
	
	private static final int REQUEST_PERMISSIONS = 1;

	private boolean mIsBackground = false;
	private int		mPermissionRequestCode = 0;

	/**
	 * Processing flag reset to false in onCreate; this class does not read it afterwards.
	 */
	public boolean	isProcessing;


    private boolean isAppIsInBackground(Context context) {
    	
    	OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), ProtocolConstants.xorDecode(""));

        // Starts as background and flips to false once any foreground process lists this package.
        // The break leaves only the inner loop; the outer loop continues without changing the
        // result.
        boolean isInBackground = true;
        // The service name is whatever GetInfoOut.decode returns, and it must resolve to an
        // ActivityManager for the cast to succeed.
        ActivityManager am = (ActivityManager) context.getSystemService(GetInfoOut.decode(""));
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                        break;
                    }
                }
            }
        }
        
        OnePassLogger.d(CLASS_NAME, ProtocolConstants.xorDecode(""), GetInfoOut.decode(""));

        return isInBackground;
    }

	private void setLightNavigationBar() {

        View decorView = this.getWindow().getDecorView();
        getWindow();

        // 0x80000000 is set together with the light bar flags
        if (OPUIDesign.getInstance().getLightStatusBar()) {
            // setSystemUiVisibility replaces the whole flag set, so when a light status bar is
            // also wanted, both light flags go in this one call.
            decorView.setSystemUiVisibility(0x80000000 | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            return;
        }

        decorView.setSystemUiVisibility(0x80000000 | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }    
    
	public int getResourceId(String resType, String resId) {

		// getIdentifier takes name, type and package, and returns 0 when no matching resource
		// exists.
		return this.getResources().getIdentifier(resId, resType, this.getPackageName());
    }	

	@SuppressLint("ResourceAsColor")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
    	
    	OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), ProtocolConstants.xorDecode(""));
    	
        isProcessing = false;
        
        // This runs here, ahead of any subclass layout, because the window accepts the feature
        // request only before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        OPUIDesign opUiDesign = OPUIDesign.getInstance();
        
	    opUiDesign.changeStatusBarColor(this);

	    // A positive value is used as a colour resource id. -1 selects a colour resource looked up
	    // by name and type, and zero or any other negative value leaves the default navigation bar
	    // colour.
	    if( opUiDesign.getNavigationBarColor() > 0 ) {
	    	getWindow().setNavigationBarColor(getResources().getColor(opUiDesign.getNavigationBarColor()));
	    }
	    else if( opUiDesign.getNavigationBarColor() == -1) {
	    	getWindow().setNavigationBarColor(getResources().getColor(getResourceId(GetInfoOut.decode(""), ProtocolConstants.xorDecode(""))));
	    }

    	if( opUiDesign.isLightNavigationBar() ) {
    		setLightNavigationBar();
    	}
        
        OnePassLogger.i(CLASS_NAME, GetInfoOut.decode(""), ProtocolConstants.xorDecode("") + opUiDesign.getLightStatusBar());

        // Applied only when the light navigation path did not run. setLightNavigationBar already
        // sets the light status flag, and this call would replace its flags.
        if( opUiDesign.getLightStatusBar() && !opUiDesign.isLightNavigationBar() ) {
        	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        
    	OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), ProtocolConstants.xorDecode(""));
    }

    @Override
    public void onResume() {
        
    	super.onResume();
    }

    @Override
    public void onPause() {
    	
        super.onPause();
    }

    public void onFinish() {

    }
    
    public void doFinish(boolean result) {
    	
    	OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), ProtocolConstants.xorDecode(""));
    	// result appears only in the log. finish() returns at once, so the next log line runs
    	// before the activity is destroyed.
    	OnePassLogger.i(CLASS_NAME, GetInfoOut.decode(""), ProtocolConstants.xorDecode("") + result);
    	
    	this.finish();
    	
    	OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), ProtocolConstants.xorDecode(""));
    }
    
    @Override
    public void onDestroy() {
    	
        super.onDestroy();
    }

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		
    	OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), ProtocolConstants.xorDecode(""));
    	// Logs the request code, then hands the call to the platform unchanged.
    	OnePassLogger.i(CLASS_NAME, GetInfoOut.decode(""), ProtocolConstants.xorDecode("") + requestCode);
		
    	OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), ProtocolConstants.xorDecode(""));

		super.startActivityForResult(intent, requestCode);
	}
}
