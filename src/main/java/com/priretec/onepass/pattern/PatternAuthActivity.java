package com.priretec.onepass.pattern;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;
import com.priretec.onepass.pattern.api.PatternDesign;
import com.priretec.onepass.pattern.core.LockManager;
import com.priretec.onepass.pattern.core.PatternAuthCallback2;
import com.priretec.onepass.pattern.core.PatternStrings;
import com.priretec.onepass.pattern.core.PatternSvrResultCode;

public class PatternAuthActivity
    extends Activity
    implements PatternAuthCallback2
{

    private final static String TAG = ""; //$NON-NLS-1$
    
    // 화면(pattern view)을 관리할 dialog
    private PatternDialog patternDialog;

    // lock manager
    private LockManager lockManager;

    // application에서 pattern 연동 동작의 전반적인 설정을 관리할 class
    private PatternDesign patternDesign;
    
    /**
     * Get the ID for a resource
     * 
     * @param className : The type of a class the resource in (View/String/etc..)
     * @param resourceName : The resource name
     * @return The ID for the resource
     */
    public static int getResourceIdOf(PatternAuthActivity pAuthActivity, String className, String resourceName) {
        return pAuthActivity.getResourceId(className, resourceName);
    }

    /**
     * This function enables access to the PatternDesign of the pattern auth activity
     * 
     * @param pAuthActivity : The pattern auth activity
     * @return The reference to the pattern design object
     */
    public static PatternDesign getPatternDesign(PatternAuthActivity pAuthActivity) {
        return pAuthActivity.patternDesign;
    }
    
    /**
     * Set status bar visibility
     */
    private void applyStatusBarStyle() {
        View decor = this.getWindow().getDecorView();
        if (OPUIDesign.getInstance().getLightStatusBar()){
            decor.setSystemUiVisibility( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS |
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            );
            return;
        }
        decor.setSystemUiVisibility( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS |
            View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        );
    }
    
    /**
     * Get the ID for the resource in this application's package
     * 
     * @param className : The type of a class the resource in (View/String/etc..)
     * @param resourceName : The resource name
     * @return The ID for the resource
     */
    private int getResourceId( String className, String resourceName ) {
        return getResources().getIdentifier( resourceName, className, getPackageName() );
    }

    /**
     * This method is called when the user touches a cancel button in the dialog.
     * 
     * @param v The View that this method acts as an onClick listener
     */
    public void onClickCancel( View v ) {
        OnePassLogger.d( TAG, PatternSvrResultCode.decodeString(""), PatternStrings.decodeString("") ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // send cancel when the thread have not sent any result
        if( lockManager.isSendResult() == false ) {
            lockManager.sendCancel();

            // Dismiss the Pattern Dialog
            patternDialog.dismiss();

            // clean up the Pattern Design
            patternDesign.setiAuthenPatternFinish( null );

        } else {
            // Dismiss the Pattern Dialog
            patternDialog.dismiss();

            // clean up the Pattern Design
            patternDesign.setiAuthenPatternFinish( null );
        }

        OnePassLogger.d( TAG, PatternSvrResultCode.decodeString(""), PatternStrings.decodeString("") ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /*
     * (non-Javadoc)
     * @see
     * android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );

        OnePassLogger.d( TAG, PatternSvrResultCode.decodeString(""), PatternStrings.decodeString("") ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        OnePassLogger.d( TAG, PatternSvrResultCode.decodeString(""), PatternStrings.decodeString("") ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        OnePassLogger.d( TAG, PatternSvrResultCode.decodeString(""), PatternStrings.decodeString("") ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // Initialize a Pattern Design
        this.patternDesign = PatternDesign.getInstance( this );

        // Set the design listener
        this.patternDesign.setiAuthenPatternFinish( this );

        // Get the information from the intent
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra( PatternSvrResultCode.decodeString("") ); //$NON-NLS-1$

        // Get the dialog theme and the activity theme
        int category = getResourceId( PatternStrings.decodeString(""), PatternSvrResultCode.decodeString("") ); //$NON-NLS-1$ //$NON-NLS-2$
        int themeId = getResourceId( PatternStrings.decodeString(""), PatternSvrResultCode.decodeString("") ); //$NON-NLS-1$ //$NON-NLS-2$

        this.setTheme( themeId );

        OPUIDesign design = OPUIDesign.getInstance();
        design.changeStatusBarColor( this );

        if( design.getNavigationBarColor() > 0 ) {
            getWindow().setNavigationBarColor( getResources().getColor( design.getNavigationBarColor() ) );
        } else if( design.getNavigationBarColor() == -1 ) {
            getWindow().setNavigationBarColor( getResources().getColor( getResourceId( PatternStrings.decodeString(""), PatternSvrResultCode.decodeString("") ) ) ); //$NON-NLS-1$ //$NON-NLS-2$
        }

        if( design.isLightNavigationBar() ) {
            applyStatusBarStyle();
        }
        OnePassLogger.i( TAG, PatternStrings.decodeString(""), //$NON-NLS-1$ //$NON-NLS-2$
            PatternSvrResultCode.decodeString("") + design.getLightStatusBar() ); //$NON-NLS-1$
        if( design.getLightStatusBar() && !design.isLightNavigationBar() ) {
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
        }
        // Set content layout
        setContentView( getResourceId( PatternStrings.decodeString(""), PatternSvrResultCode.decodeString("") ) ); //$NON-NLS-1$ //$NON-NLS-2$

        // Keep the window content secure
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_SECURE );

        // Get the LockManager
        this.lockManager = LockManager.getInstance( this );

        // Get the mode from the intent
        Bundle extra = getIntent().getExtras();
        int mode = extra.getInt( PatternStrings.decodeString("") ); //$NON-NLS-1$

        if( mode == 4 ) {
            OnePassLogger.d( TAG, PatternSvrResultCode.decodeString(""), PatternStrings.decodeString("") ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            // Create a new Pattern Dialog
            this.patternDialog = new PatternDialog( this, category, 4, bundle );

            // Show the Pattern Dialog
            this.patternDialog.show();

            // Set the OnDismiss listener
            this.patternDialog.setOnDismissListener( new PatternDismissListenerMode4( this ) );

        } else if( mode == 5 ) {
            OnePassLogger.d( TAG, PatternSvrResultCode.decodeString(""), PatternStrings.decodeString("") ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            // Create a new Pattern Dialog
            this.patternDialog = new PatternDialog( this, category, 5, bundle );

            // Show the Pattern Dialog
            this.patternDialog.show();

            // Set the OnDismiss listener
            this.patternDialog.setOnDismissListener( new PatternDismissListenerMode5( this ) );

        } else if( mode == 7 ) {
            OnePassLogger.d( TAG, PatternSvrResultCode.decodeString(""), PatternStrings.decodeString("") ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            // Create a new Pattern Dialog
            this.patternDialog = new PatternDialog( this, category, 7, bundle );

            // Show the Pattern Dialog
            this.patternDialog.show();

            // Set the OnDismiss listener
            this.patternDialog.setOnDismissListener( new PatternDismissListenerMode7( this ) );
        }

        OnePassLogger.d( TAG, PatternSvrResultCode.decodeString(""), PatternStrings.decodeString("") ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();

        OnePassLogger.d( TAG, PatternSvrResultCode.decodeString(""), PatternStrings.decodeString("") ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // Check the current status of the checking thread
        boolean isSendResult = this.lockManager.isSendResult();
        OnePassLogger.d( TAG, PatternSvrResultCode.decodeString(""), PatternStrings.decodeString("") + isSendResult ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // If there is no result, hasn't sent anything
        if( isSendResult == false ) {
            // Send Cancel Message to the main application
            this.lockManager.sendCancel();

            // Dismiss the Pattern Dialog
            this.patternDialog.dismiss();

            // Clean up the Pattern design
            this.patternDesign.setiAuthenPatternFinish( null );

        } else {
            // Dismiss the Pattern Dialog
            this.patternDialog.dismiss();

            // Clean up the Pattern Design
            this.patternDesign.setiAuthenPatternFinish( null );
        }

        OnePassLogger.d( TAG, PatternSvrResultCode.decodeString(""), PatternStrings.decodeString("") ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * This method is a callback function called from the pattern custom view.
     */
    @Override
    public void patternFinish() {
        OnePassLogger.d( TAG, PatternSvrResultCode.decodeString(""), PatternStrings.decodeString("") ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        if( this.patternDesign.getiAuthenPatternFinish() != null ) {
            this.patternDialog.dismiss();
        }

        OnePassLogger.d( TAG, PatternSvrResultCode.decodeString(""), PatternStrings.decodeString("") ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
