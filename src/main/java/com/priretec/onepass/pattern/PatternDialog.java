package com.priretec.onepass.pattern;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import java.util.List;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;
import com.priretec.onepass.fido.crypto.ErrorLogger;
import com.priretec.onepass.pattern.api.PatternDesign;
import com.priretec.onepass.pattern.core.LockManager;
import com.priretec.onepass.pattern.core.PatternErrorMessages;
import com.priretec.onepass.pattern.u.PatternRecord;
import com.priretec.onepass.pattern.view.AuthCallback;
import com.priretec.onepass.pattern.view.PatternCustomView;

public class PatternDialog
    extends Dialog
    implements AuthCallback
{
    
    private static final String TAG = "PatternDialog"; //$NON-NLS-1$
    
    // 현재 시작된 applicatio의 context
    private Context context;

    // pattern mode
    private int mode = 4;

    // Extra data passed on to the pattern view
    private Bundle extras;

    private ImageView iconView;

    // application에서 pattern 연동 동작의 전반적인 설정을 관리할 class
    private PatternDesign patternDesign;

    private LockManager lockManager;

    /**
     * Constructor
     * 
     * @param context : The application context for the class to work
     * @param theme : Not used; the default dialog theme is applied
     */
    public PatternDialog( Context context, int theme ) {
        super( context );
        this.context = context;
    }
    
    /**
     * Set the window description of the Pattern dialog
     */
    private void setupWindow(){
        
        OnePassLogger.d( TAG, PatternErrorMessages.decodeString(""), PatternRecord.unscramble( "" ) ); //$NON-NLS-1$ //$NON-NLS-2$

        this.iconView = (ImageView) findViewById( getResourceId(PatternErrorMessages.decodeString(""), PatternRecord.unscramble("")) );

        OPUIDesign design = OPUIDesign.getInstance();
        if (design.getNavigationBarColor() > 0){
            getWindow().setNavigationBarColor(this.context.getResources().getColor(design.getNavigationBarColor()));
        }else if (design.getNavigationBarColor() == -1) { 
            getWindow().setNavigationBarColor(this.context.getResources().getColor(getResourceId(PatternErrorMessages.decodeString(""), PatternRecord.unscramble(""))));               
        }
        
        if (design.isLightNavigationBar()){
            View decor = this.getWindow().getDecorView();
            if (design.getLightStatusBar()){
                decor.setSystemUiVisibility( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                );
            }else{
                decor.setSystemUiVisibility( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS |
                    View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                );
            }
        }
        OnePassLogger.i( TAG, PatternErrorMessages.decodeString( "" ), PatternRecord.unscramble( "" ) + //$NON-NLS-1$ //$NON-NLS-2$
            design.getLightStatusBar() );
        if( design.getLightStatusBar() && !design.isLightNavigationBar() ) {
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
        }

        if( this.iconView != null ) {
            // if iconView is visible then... draw the default icon if there is no error icon has been set from the application
            if( this.patternDesign.getErrorIconImage() == 0 ) {
                this.patternDesign.setErrorIconImage( getResourceId(PatternErrorMessages.decodeString(""), PatternRecord.unscramble("")) );
            }
        }
        
        OnePassLogger.d( TAG, PatternErrorMessages.decodeString(""), PatternRecord.unscramble( "" ) ); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * This method returns height of navigation bar
     * 
     * @return The height in pixels, or 0 on extra large screens or when it is unknown
     */
    private int getNavigationBarHeight() {
        OnePassLogger.d( TAG, PatternRecord.unscramble(""), PatternErrorMessages.decodeString("") ); //$NON-NLS-1$ //$NON-NLS-2$

        int navigationBarHeight = 0;
        {
            int id;
            int size = this.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if( size != Configuration.SCREENLAYOUT_SIZE_XLARGE ) {
                id = this.context.getResources().getIdentifier( PatternRecord.unscramble(""), PatternErrorMessages.decodeString(""), PatternRecord.unscramble("") ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

                if( id > 0 ) {
                    navigationBarHeight = this.context.getResources().getDimensionPixelSize( id );

                }
            }
            if( navigationBarHeight < 0 ) navigationBarHeight = 0;
        }

        OnePassLogger.i( TAG, PatternErrorMessages.decodeString(""),
            ErrorLogger.buildMessage( 0, navigationBarHeight, "", new StringBuilder() ) ); 
        OnePassLogger.d( TAG, PatternErrorMessages.decodeString(""), PatternRecord.unscramble("") ); //$NON-NLS-1$ //$NON-NLS-2$

        return navigationBarHeight;
    }

    /**
     * This method returns height of status bar
     * 
     * @return The height in pixels, or 0 on extra large screens or when it is unknown
     */
    private int getStatusBarHeight() {
        OnePassLogger.d( TAG, PatternErrorMessages.decodeString(""), PatternRecord.unscramble( "" ) ); //$NON-NLS-1$ //$NON-NLS-2$

        int statusBarHeight = 0;
        {
            int id;
            int size = this.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if( size != Configuration.SCREENLAYOUT_SIZE_XLARGE ) {
                id = this.context.getResources().getIdentifier( PatternErrorMessages.decodeString(""), PatternRecord.unscramble(""), PatternErrorMessages.decodeString("") ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

                if( id > 0 ) {
                    statusBarHeight = this.context.getResources().getDimensionPixelSize( id );

                }
            }
            if( statusBarHeight < 0 ) statusBarHeight = 0;
        }

        OnePassLogger.i( TAG, PatternRecord.unscramble(""), PatternErrorMessages.decodeString("")
            + statusBarHeight );//$NON-NLS-1$
        OnePassLogger.d( TAG, PatternRecord.unscramble(""), PatternErrorMessages.decodeString("") ); //$NON-NLS-1$ //$NON-NLS-2$

        return statusBarHeight;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Dialog#dispatchPopulateAccessibilityEvent(android.view.accessibility.AccessibilityEvent)
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent( AccessibilityEvent event ) {

        OnePassLogger.d( TAG, PatternErrorMessages.decodeString(""), PatternRecord.unscramble( "" ) ); //$NON-NLS-1$ //$NON-NLS-2$

        if( event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED ) {
            List<CharSequence> text = event.getText();
            text.add( "" ); //$NON-NLS-1$

            OnePassLogger.d( TAG, PatternErrorMessages.decodeString(""), PatternRecord.unscramble( "" ) ); //$NON-NLS-1$ //$NON-NLS-2$

            return true;
        }

        OnePassLogger.d( TAG, PatternErrorMessages.decodeString(""), PatternRecord.unscramble( "" ) ); //$NON-NLS-1$ //$NON-NLS-2$

        return super.dispatchPopulateAccessibilityEvent( event );
    }

    /**
     * Get the ID for the resource
     * 
     * @param className : The type of a class the resource in (View/String/etc..)
     * @param resourceName : The resource name
     * @return The ID for the resource
     */
    private int getResourceId( String className, String resourceName ) {
        return this.context.getResources().getIdentifier( resourceName, className, this.context.getPackageName() );
    }

    /**
     * This method is called when user press the <Back> button(called by user).
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        OnePassLogger.d( TAG, PatternErrorMessages.decodeString(""), PatternRecord.unscramble( "" ) ); //$NON-NLS-1$ //$NON-NLS-2$

        // Send a cancel, when user presses <Back> button
        this.lockManager.sendCancel();

        // Dismiss the Pattern Dialog
        this.dismiss();

        OnePassLogger.d( TAG, PatternErrorMessages.decodeString(""), PatternRecord.unscramble( "" ) ); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /*
     * (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        OnePassLogger.d( TAG, PatternErrorMessages.decodeString(""), PatternRecord.unscramble( "" ) ); //$NON-NLS-1$ //$NON-NLS-2$

        // 1. Get the instances of the required variables
        this.patternDesign = PatternDesign.getInstance( this.context );

        this.lockManager = LockManager.getInstance( this.context );

        // 2. Set the layout for the pattern dialog
        setContentView( getLayoutInflater().inflate( getResourceId(PatternErrorMessages.decodeString(""), PatternRecord.unscramble("")), null ) );

        PatternCustomView lockPatternView = (PatternCustomView) findViewById( getResourceId(PatternErrorMessages.decodeString(""), PatternRecord.unscramble("")) );
        
        if( lockPatternView != null ) {
            OnePassLogger.i( TAG, PatternErrorMessages.decodeString(""), PatternRecord.unscramble( "" ) ); //$NON-NLS-1$ //$NON-NLS-2$
            // Call process within the lock pattern view
            lockPatternView.process( this.mode, this.extras, this.context );

            // Set the finish listener of the pattern view
            lockPatternView.setFinishListener( this );

            // Choose the window animation for the configured style; style 4 keeps the current one
            switch( this.patternDesign.getDialogAnimationStyle() ) {
                case 0:
                    getWindow().getAttributes().windowAnimations = getResourceId( PatternErrorMessages.decodeString(""), PatternRecord.unscramble("") );
                    break;
                case 1:
                    getWindow().getAttributes().windowAnimations = getResourceId( PatternErrorMessages.decodeString(""), PatternRecord.unscramble("") );
                    break;
                case 2:
                    getWindow().getAttributes().windowAnimations = getResourceId( PatternErrorMessages.decodeString(""), PatternRecord.unscramble("") );
                    break;
                case 3:
                    getWindow().getAttributes().windowAnimations = getResourceId( PatternErrorMessages.decodeString(""), PatternRecord.unscramble("") );
                    break;
                case 4:
                    break;
                default:
                    getWindow().getAttributes().windowAnimations = getResourceId( PatternErrorMessages.decodeString(""), PatternRecord.unscramble("") );
                    break;
            }
            
            // Set the description of the pattern dialog
            setupWindow();

            OnePassLogger.d( TAG, PatternErrorMessages.decodeString(""), PatternRecord.unscramble( "" ) ); //$NON-NLS-1$ //$NON-NLS-2$
            
        } else {
            OnePassLogger.e( TAG, PatternErrorMessages.decodeString(""), PatternRecord.unscramble( "" ) ); //$NON-NLS-1$ //$NON-NLS-2$

            // Send a cancel
            this.lockManager.sendCancel();

            // Dismiss the Pattern Dialog
            this.dismiss();
        }
    }
    /*
     * (non-Javadoc)
     * @see android.app.Dialog#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
        
        OnePassLogger.d( TAG, PatternErrorMessages.decodeString(""), PatternRecord.unscramble( "" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        
        OnePassLogger.d( TAG, PatternErrorMessages.decodeString(""), PatternRecord.unscramble( "" ) ); //$NON-NLS-1$ //$NON-NLS-2$
    }


    /**
     * This method is a callback function from the pattern custom view
     * Close the dialog after pressed the button "OK"
     */
    @Override
    public void onReady() {
        // Dismiss the Pattern Dialog
        this.dismiss();
    }

    /**
     * Constructor
     * 
     * Initiates the pattern dialog
     * 
     * @param context : The application context for the class to work
     * @param theme
     * @param mode
     * @param activity
     */
    public PatternDialog( Context context, int theme, int mode, Activity activity ) {
        super( context, theme );

        OnePassLogger.d( TAG, "PatternDialog", PatternErrorMessages.decodeString("") ); //$NON-NLS-1$ //$NON-NLS-2$
        OnePassLogger.i( TAG, "PatternDialog", ErrorLogger.buildMessage( 0, mode, "", new StringBuilder() ) ); //$NON-NLS-1$
        this.context = context;
        this.mode = mode;

        OnePassLogger.d( TAG, "PatternDialog", PatternErrorMessages.decodeString("") ); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Constructor
     * 
     * Initiates the pattern dialog
     * 
     * @param context : The application context for the class to work
     * @param theme
     * @param mode : The mode that is requested
     * @param extras
     */
    public PatternDialog( Context context, int theme, int mode, Bundle extras ) {
        super( context, theme );

        OnePassLogger.d( TAG, "PatternDialog", PatternRecord.unscramble("") ); //$NON-NLS-1$ //$NON-NLS-2$
        OnePassLogger.i( TAG, "PatternDialog", PatternErrorMessages.decodeString("") + mode  ); //$NON-NLS-1$
        OnePassLogger.i( TAG, "PatternDialog", PatternRecord.unscramble("") + extras ); //$NON-NLS-1$ //$NON-NLS-2$

        this.context = context;
        this.mode = mode;
        this.extras = extras;

        OnePassLogger.d( TAG, "PatternDialog", PatternErrorMessages.decodeString("") ); //$NON-NLS-1$ //$NON-NLS-2$
    }

}
