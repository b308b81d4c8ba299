/*
 * Runs fingerprint authentication for a key-chain signing request and reports the outcome to the
 * caller's ResultReceiver. onCreate reads the request code, key id, AAID, receiver and on-screen
 * list from the intent, checks the fingerprint services and enrollment, and wires the ok and
 * delete buttons. It then calls doProcess: requests 1 and 2 start authentication, and request 3
 * answers at once with sixteen zero bytes. startAuth shows a
 * FingerprintAuthenticationDialogFragment, which answers through the FingerPrintInterface
 * callbacks onOk, onCancel, onLockout and passError. All results leave through doFinish, which
 * sends once and then clears the receiver.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee;

import helper.BundleHelper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.core.error.FidoAuthException;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.FingerPrintInterface;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.FingerprintAuthenticationDialogFragment;
import com.priretec.onepass.oms.asm.command.RegisterIn;
import com.priretec.onepass.oms.asm.core.AsmAuthenticatorInstaller;

@SuppressLint("NewApi")
public class FingerMainActivityKeyChainSign extends ASMSuperProcessorActivity implements FingerPrintInterface
{
    static private final String CLASS_NAME = "FingerMainActivityKeyChainSign";

    /**
     * Stays -1 when the intent carries no "req" extra; then the buttons stay visible and doProcess
     * does nothing, leaving the user to drive the flow.
     */
    int      currentRequest          = -1;
    /**
     * These static fields are shared by every instance of this activity; doFinish resets only
     * mFragment.
     */
    static   FingerprintManager        mFingerprintManager;
    static   FingerprintAuthenticationDialogFragment mFragment;
    static   KeyguardManager           mKeyguardManager;
    private static final String DIALOG_FRAGMENT_TAG = "myFragment";
    Button   okButton;
    Button   deleteButton;
    boolean  isShow = false;
    
    byte[] mEncryptedMessage;
    byte[] mKeyId;
    private String mAAID = null;
    /**
     * One-shot channel back to the caller; doFinish nulls it after the first send, so any later
     * result call only logs.
     */
    private ResultReceiver mResultReceiver = null;
    private String[] mOnScreenList = null;

    private OMSFingerPrintDesign mFingerPrintDesign = null;

    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        OnePassLogger.d(CLASS_NAME, RegisterIn.decode(""), AsmAuthenticatorInstaller.decode(""));

        setContentView(getResourceId(RegisterIn.decode(""),AsmAuthenticatorInstaller.decode("")));

        currentRequest = getIntent().getIntExtra("req", -1);
        // mKeyId is passed to FingerKeyChain.readyToSign in startAuth when the AAID is non-empty.
        mKeyId = getIntent().getByteArrayExtra("keyId");

        // startAuth and deleteKey call equals on this value, so the "aaid" extra must be present;
        // an empty string selects the path without a crypto object.
        mAAID = getIntent().getStringExtra("aaid");

        mResultReceiver = getIntent().getParcelableExtra("receiver");
        mOnScreenList = getIntent().getStringArrayExtra(RegisterIn.decode(""));

        mFingerPrintDesign = OMSFingerPrintDesign.getInstance();

        // This and the next two early returns send no result. Only the missing-enrollment case
        // below reports -1 through returnResultWithCode.
        if (!isEnableOSFinger(this)) {
            OnePassLogger.w(CLASS_NAME, AsmAuthenticatorInstaller.decode(""), RegisterIn.decode(""));
            OnePassLogger.d(CLASS_NAME, AsmAuthenticatorInstaller.decode(""), RegisterIn.decode(""));
            return;
        }
        mKeyguardManager = (KeyguardManager)getSystemService(AsmAuthenticatorInstaller.decode(""));
        
        if (mKeyguardManager == null) {
            OnePassLogger.w(CLASS_NAME, RegisterIn.decode(""), AsmAuthenticatorInstaller.decode(""));
            OnePassLogger.d(CLASS_NAME, RegisterIn.decode(""), AsmAuthenticatorInstaller.decode(""));
            
            return;
        }
        mFingerprintManager = (FingerprintManager)getSystemService(RegisterIn.decode(""));
        if (mFingerprintManager == null) {
            OnePassLogger.w(CLASS_NAME, AsmAuthenticatorInstaller.decode(""), RegisterIn.decode(""));
            OnePassLogger.d(CLASS_NAME, AsmAuthenticatorInstaller.decode(""), RegisterIn.decode(""));
            
            return;
        }
        // With no enrolled fingerprints, the result is -1; the activity finishes only if a
        // receiver was supplied.
        if (!mFingerprintManager.hasEnrolledFingerprints()) {
            OnePassLogger.w(CLASS_NAME, AsmAuthenticatorInstaller.decode(""), RegisterIn.decode(""));

            returnResultWithCode(-1);
            
            OnePassLogger.d(CLASS_NAME, AsmAuthenticatorInstaller.decode(""), RegisterIn.decode(""));
            return;
        }

        setCustomTheme();

        okButton = (Button)findViewById(getResourceId(AsmAuthenticatorInstaller.decode(""),RegisterIn.decode("")));
        if(okButton != null) {
            // With a request code present, doProcess starts authentication itself, so the manual
            // button is hidden.
            if(currentRequest != -1) {
                okButton.setVisibility(View.GONE);
            }
            
            // The argument is a resource id, so the button's label comes from a string resource
            // looked up by name.
            okButton.setText(getResourceId(AsmAuthenticatorInstaller.decode(""),RegisterIn.decode("")));

            okButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startAuth();
                }
            });

        }

        deleteButton = (Button)findViewById(getResourceId(AsmAuthenticatorInstaller.decode(""),RegisterIn.decode("")));
        if(deleteButton != null) {
            if(currentRequest != -1) {
                deleteButton.setVisibility(View.GONE);
            }
            
            deleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    deleteKey();
                }
            });
        }
        
        // Runs last so the buttons are configured before request 3 can finish the activity.
        doProcess();

        OnePassLogger.d(CLASS_NAME, AsmAuthenticatorInstaller.decode(""), RegisterIn.decode(""));
    }

    /**
     * Inflates the design's custom fingerprint view when its id is positive, otherwise a default
     * layout looked up by name. The inflated tree is never attached; it is only inspected. A theme
     * is applied when its content view has a plain ColorDrawable background equal to one specific
     * parsed color.
     */
    private void setCustomTheme() {
        OnePassLogger.d(CLASS_NAME, AsmAuthenticatorInstaller.decode(""), RegisterIn.decode(""));

        LayoutInflater f_layInflater = (LayoutInflater)getSystemService(AsmAuthenticatorInstaller.decode(""));
        View rootlayout;
        if(mFingerPrintDesign.getFingerPrintView() > 0) {
            rootlayout = f_layInflater.inflate(mFingerPrintDesign.getFingerPrintView() ,null);
        } else {
            rootlayout = f_layInflater.inflate(getResourceId(RegisterIn.decode(""), AsmAuthenticatorInstaller.decode("") ) ,null);
        }

        View contentView = (LinearLayout) rootlayout.findViewById(
                getResourceId(RegisterIn.decode(""),AsmAuthenticatorInstaller.decode("")));
        if(null != contentView) {
            Drawable viewBg = contentView.getBackground();
            if(viewBg instanceof ColorDrawable){
                int bgColor = ((ColorDrawable)viewBg).getColor();
                Color.parseColor(RegisterIn.decode(""));
                if( bgColor == Color.parseColor(AsmAuthenticatorInstaller.decode(""))) {
                    setTheme(getResourceId(RegisterIn.decode(""),AsmAuthenticatorInstaller.decode("")));
                }
            }
        }
        OnePassLogger.d(CLASS_NAME, RegisterIn.decode(""), AsmAuthenticatorInstaller.decode(""));
    }

    /**
     * Chooses the key chain the same way startAuth does: empty AAID means FingerKeyChainRSA,
     * otherwise FingerKeyChain. It loads the key store with no parameter and removes the last key.
     * Any exception, including a null AAID, is logged and reported as -1.
     */
    public void deleteKey()
    {
        OnePassLogger.d(CLASS_NAME,AsmAuthenticatorInstaller.decode(""), RegisterIn.decode(""));
        try
        {
            if (mAAID.equals(""))
            {
                FingerKeyChainRSA.getInstance().getKeyStore().load(null);
                FingerKeyChainRSA.getInstance().removeKey(FingerKeyChainRSA.getInstance().getLastKey());
            }
            else
            {
                FingerKeyChain.getInstance().getKeyStore().load(null);
                FingerKeyChain.getInstance().removeKey(FingerKeyChain.getInstance().getLastKey());
            }
        }
        catch(Exception e)
        {
            String methodName = AsmAuthenticatorInstaller.decode("");
            BundleHelper.logException(e, new StringBuilder().insert(0, RegisterIn.decode("")), CLASS_NAME, methodName);
            returnResultWithCode(-1);
        }

        OnePassLogger.d(CLASS_NAME,AsmAuthenticatorInstaller.decode(""), RegisterIn.decode(""));
    }

    /**
     * View-argument handler that reports cancellation (code 1) like onCancel.
     */
    public void onClickCancel(View v)
    {
        onCancel();
    }

    @Override
    public void onOk()
    {
        OnePassLogger.d(CLASS_NAME,RegisterIn.decode(""), AsmAuthenticatorInstaller.decode(""));
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // A fresh byte[16] is all zeros, so the caller receives sixteen zero bytes under the
        // looked-up key.
        mEncryptedMessage = new byte[16];

        if(currentRequest != -1)
        {
            bundle.putInt("resultCode", 0);

            bundle.putByteArray(RegisterIn.decode(""), mEncryptedMessage);

            intent.putExtra("data",bundle);
            setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
            doFinish(intent);
        }

        OnePassLogger.d(CLASS_NAME,AsmAuthenticatorInstaller.decode(""),RegisterIn.decode(""));
    }

    @Override
    public void onCancel()
    {
        returnResultWithCode(1);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        
        OnePassLogger.d(CLASS_NAME, AsmAuthenticatorInstaller.decode(""),RegisterIn.decode(""));

        if (mFragment != null && mFragment.isVisible()) {
            if (mFragment.getDialog() == null || !mFragment.getDialog().isShowing())
            {
                return;
            }
            mFragment.dismiss();

            onCancel();
        }

        OnePassLogger.d(CLASS_NAME, AsmAuthenticatorInstaller.decode(""),RegisterIn.decode(""));
    }

    @Override
    public void onResume()
    {
        super.onResume();

        OnePassLogger.d(CLASS_NAME,RegisterIn.decode(""), AsmAuthenticatorInstaller.decode(""));

        OnePassLogger.d(CLASS_NAME,RegisterIn.decode(""), AsmAuthenticatorInstaller.decode(""));
    }

    private void doProcess()
    {
        OnePassLogger.d(CLASS_NAME,AsmAuthenticatorInstaller.decode(""), RegisterIn.decode(""));

        switch (currentRequest)
        {
            case 1:
                startAuth();
                break;
            case 2:

                startAuth();
                break;
            case 3:
                if(currentRequest != -1) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    bundle.putInt("resultCode", 0);

                    byte[] signData = new byte[16];

                    bundle.putByteArray(AsmAuthenticatorInstaller.decode(""), signData);

                    intent.putExtra("data", bundle);
                    setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
                    doFinish(intent);
                }

                break;
            default:
                break;
        }

        OnePassLogger.d(CLASS_NAME,RegisterIn.decode(""), AsmAuthenticatorInstaller.decode(""));
    }


    /**
     * data.getExtras() is the bundle that holds the "data" extra, so the receiver gets the result
     * bundle nested under "data". Without a receiver, the method logs and returns without calling
     * finish.
     */
    private void doFinish(Intent data)
    {
        OnePassLogger.d(CLASS_NAME,AsmAuthenticatorInstaller.decode(""), RegisterIn.decode(""));

        if(mResultReceiver == null) {
            OnePassLogger.w(CLASS_NAME, AsmAuthenticatorInstaller.decode(""),
                    RegisterIn.decode(""));
            OnePassLogger.d(CLASS_NAME, AsmAuthenticatorInstaller.decode(""),
                    RegisterIn.decode(""));
            return;
        }
        mResultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, data.getExtras());
        // Clearing both fields makes a second result call a logged no-op instead of a second send.
        mFragment = null;
        mResultReceiver = null;
        finish();
    }

    // First argument is the resource type, second the resource name.
    @Override
    public int getResourceId(String pVariableName, String pResourcename)
    {
        return getResources().getIdentifier(pResourcename, pVariableName, getPackageName());
    }

    /**
     * Example: returnResultWithCode(1) delivers a bundle {resultCode=1} with no "resultMsg".
     */
    public void returnResultWithCode(int errorCode)
    {
        returnResultWithCode(errorCode, null);

    }

    /**
     * Sets the activity result and also sends through the receiver, so the caller can get the
     * result by either route.
     */
    public void returnResultWithCode(int errorCode, String errorMsg)
    {
        OnePassLogger.d(CLASS_NAME, RegisterIn.decode(""),
                AsmAuthenticatorInstaller.decode(""));

        OnePassLogger.i(CLASS_NAME, RegisterIn.decode(""),
                AsmAuthenticatorInstaller.decode("") + errorCode);

        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", errorCode);

        // "resultMsg" is added only for a non-null message, so the receiver must treat it as
        // optional.
        if (errorMsg != null) {
            bundle.putString("resultMsg", errorMsg);
        }

        intent.putExtra("data",bundle);
        setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
        doFinish(intent);

        OnePassLogger.d(CLASS_NAME, RegisterIn.decode(""),
                AsmAuthenticatorInstaller.decode(""));
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean isEnableOSFinger(Context context) {
        OnePassLogger.d(CLASS_NAME, RegisterIn.decode(""), AsmAuthenticatorInstaller.decode(""));

        FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);

        if (fingerprintManager != null)
        {
            if (fingerprintManager.isHardwareDetected()) {
                OnePassLogger.i(CLASS_NAME, RegisterIn.decode(""), AsmAuthenticatorInstaller.decode(""));
            }

            OnePassLogger.d(CLASS_NAME, RegisterIn.decode(""), AsmAuthenticatorInstaller.decode(""));
            return true;
        }
        else
        {
            OnePassLogger.i(CLASS_NAME, RegisterIn.decode(""), AsmAuthenticatorInstaller.decode(""));

            OnePassLogger.d(CLASS_NAME, RegisterIn.decode(""), AsmAuthenticatorInstaller.decode(""));
            return false;
        }
    }

    public void startAuth()
    {
        OnePassLogger.d(CLASS_NAME, AsmAuthenticatorInstaller.decode(""), RegisterIn.decode(""));
        // Re-fetched here because the button path can call startAuth without going through
        // onCreate's lookup.
        mFingerprintManager = (FingerprintManager)getSystemService(AsmAuthenticatorInstaller.decode(""));

        // Each call builds a new fragment and overwrites the shared mFragment, which onPause then
        // checks.
        mFragment = new FingerprintAuthenticationDialogFragment();
        mFragment.setFingerprintManager(mFingerprintManager);

        mFragment.setOnScreenList(mOnScreenList);

        if (mAAID.equals("")) {
            OnePassLogger.i(CLASS_NAME, RegisterIn.decode(""), AsmAuthenticatorInstaller.decode(""));
            mFragment.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT_AUTH);
            mFragment.setCancelable(false);
            mFragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
            isShow = true;
        } else {
            try {
                // readyToSign must run first so getSignature returns a signature prepared for
                // mKeyId, which the sensor unlocks through the CryptoObject.
                FingerKeyChain.getInstance().readyToSign(mKeyId);

                OnePassLogger.i(CLASS_NAME, RegisterIn.decode(""), AsmAuthenticatorInstaller.decode(""));
                mFragment.setCryptoObject(new FingerprintManager.CryptoObject(FingerKeyChain.getInstance().getSignature()));

                mFragment.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT_AUTH);
                mFragment.setCancelable(false);
                mFragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
                isShow = true;
            } catch (FidoAuthException fae) {
                int errorCode = fae.getErrorCode();
                // Maps key-chain errors to results: 200248 becomes -1 with no message, 200247
                // becomes 4 with the message, and any other code, including 200246 and 200245, is
                // passed through with its message.
                switch(errorCode) {
                    case 200248:
                        returnResultWithCode(-1);
                        break;
                    case 200247:
                        returnResultWithCode(4, fae.getMessage());
                        break;
                    case 200246:
                    case 200245:
                        returnResultWithCode(errorCode, fae.getMessage());
                        break;
                    default:
                        returnResultWithCode(errorCode, fae.getMessage());
                        break;
                }
            }
        }
        OnePassLogger.d(CLASS_NAME, RegisterIn.decode(""), AsmAuthenticatorInstaller.decode(""));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        // Returns true without adding items, so the options menu is shown but empty.
        return true;
    }

    // Ignores all touch events on this activity.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLockout() {
        OnePassLogger.d(CLASS_NAME,RegisterIn.decode(""), AsmAuthenticatorInstaller.decode(""));

        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", 200243);
        intent.putExtra("data",bundle);
        doFinish(intent);

        OnePassLogger.d(CLASS_NAME,RegisterIn.decode(""), AsmAuthenticatorInstaller.decode(""));
    }

    @Override
    public void passError(int errCode, String errMsg) {
        returnResultWithCode(errCode, errMsg);
    }
}
