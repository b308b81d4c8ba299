/*
 * Runs a fingerprint prompt with a signing key and sends the outcome back to whoever started it.
 * The starting Intent carries the request type, key id, a ResultReceiver and an AAID. onCreate
 * checks device support, then doProcess either starts the prompt or answers at once. Every outcome
 * becomes a Bundle with an int "resultCode" that is set as the activity result and passed to
 * doFinish. doFinish sends it to the receiver once and finishes the activity. Cancel, pause,
 * configuration change and lockout all end through the same path.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee;

import app.fingerprint.FingerprintHelper;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ResultReceiver;
import android.view.View;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.asm.command.GetRegistrationsOut;
import com.priretec.onepass.oms.asm.context.SPassAdditionalDataContext;
import com.priretec.onepass.oms.asm.setup.AsmSetup;
import com.priretec.onepass.oms.model.CertColumns;
import com.priretec.onepass.oms.sign.RegisterCmd;

import util.Logger2;

/**
 *  BiometricPrompt를 사용한 지문인식 처리 Activity 클래스
 */

public class BiometricPromptMainActivityKeyChainSign extends ASMSuperProcessorActivity {
	private static final String CLASS_NAME = "BiometricPromptMainActivityKeyChainSign";
	
	/** BIOMETRIC 사용여부 */
	public static boolean isBiometricPromptEnabled(){
		// Always reports true; no device or API level check is made here.
		return true;
	}
	
	/** Fingerprint가 사용가능한지 여부 */
	@SuppressWarnings("deprecation")
	public static boolean isFingerprintAvailable(Context aContext) {
		OnePassLogger.d(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
		OnePassLogger.d(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));

       	// Both a manager and at least one enrolled fingerprint are needed; a null manager
       	// short-circuits to false before the enrollment check.
       	FingerprintManager fpm = FingerprintHelper.getFingerprintManager(aContext);
       	return fpm != null && FingerprintHelper.hasEnrolledFingerprints2(fpm);
	}

	/** Fingerprint 하드웨어 지원 여부 */
	@SuppressWarnings("deprecation")
	public static boolean isHardwareSupported(Context aContext) {
		OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), CertColumns.decode(""));
		OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), CertColumns.decode(""));

       	// Same null-guard pattern as isFingerprintAvailable, but this only checks that the sensor
       	// hardware is present, not that fingers are enrolled.
       	FingerprintManager fpm = FingerprintHelper.getFingerprintManager(aContext);
       	return fpm != null && FingerprintHelper.isHardwareAvailable(fpm);
	}

	/** 지문인식 사용 권한 여부 */
    public static boolean isPermissionGranted(Context aContext) {
    	// Only an exact PERMISSION_GRANTED status maps to true; any other status, including
    	// denied, gives false.
    	int status = Logger2.checkPermission(aContext, CertColumns.decode(""));
		if (status == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
    }

	/** BiometricPrompt 지원 여부 (시스템 기능 확인) */
	private boolean isSupportBiometricPrompt() {
		OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), CertColumns.decode(""));
		// onCreate uses this result as its first gate; when the feature is missing the activity
		// returns without running the prompt.
		if(getPackageManager().hasSystemFeature(SPassAdditionalDataContext.decode(""))) {
			OnePassLogger.i(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
			OnePassLogger.d(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
			return true;
		}
		OnePassLogger.d(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
		return false;
	}

	/** 상태바/내비게이션 바 표시 형태 설정 */
	private void setLightNavigationBar() {
		View decorView = getWindow().getDecorView();
		getWindow();
		// Picks one of two fixed system UI visibility flag sets depending on the shared OPUIDesign
		// light-status-bar setting; the early return keeps the second value from overwriting the
		// first.
		if(OPUIDesign.getInstance().getLightStatusBar()) {
			decorView.setSystemUiVisibility(-2147475440);
			return;
		}
		decorView.setSystemUiVisibility(-2147483632);
	}
	
 	@Override
	public int getResourceId(String rClass, String name) {
		// Resolves a resource by name and type at run time; getIdentifier returns 0 when no match
		// exists, so callers then pass an id that getString or setContentView cannot resolve.
		return getResources().getIdentifier(name, rClass, getPackageName());
	}
   
    /**
     * Request type read from the "req" extra; -1 means none, and doProcess only acts on 1, 2 or 3.
     */
    int	currentRequest = -1;
    /**
     * Set to true only after startAuthenticate returns without throwing.
     */
    boolean isShow=false;
    private ResultReceiver mResultReceiver = null;
    /**
     * Failed matches since onCreate; the lockout branch of the error callback uses it to choose
     * between onLockout and a plain -1 result.
     */
    private int	mAuthFailCount=0;
    /**
     * Base offset added to BiometricPrompt error codes that have no specific handling, so error 1
     * is reported as 2001.
     */
    private int BIOMETRICPROMPT_ERRORCODE = 2000;
    /**
     * Selects the key chain: an empty AAID uses FingerKeyChainRSA, any other value uses
     * FingerKeyChain with a prior readyToSign.
     */
    private String mAAID = null;
    private OMSFingerPrintDesign mFingerPrintDesign = null;
    
	/** 지문인식 Result를 전달
	 * @param aCode 결과값
	 */
    public void returnResultWithCode(int aCode) {
    	// A null message means no "resultMsg" key is put in the Bundle.
    	returnResultWithCode(aCode, null);
    }

	/** 지문인식 Result를 전달
	 * @param aCode 결과값
	 * @param aMsg 결과 메세지
	 */
    public void returnResultWithCode(int aCode, String aMsg) {
		OnePassLogger.d(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
    
    	// The result is wrapped as a Bundle under the "data" extra; doFinish forwards only the
    	// Intent extras, so the receiver sees that same outer Bundle.
    	Intent data = new Intent();
    	Bundle b = new Bundle();
    	b.putInt("resultCode", aCode);
    	if(aMsg != null)
        	b.putString("resultMsg", aMsg);
    	data.putExtra("data",b);
    	setResult(ASMProcessorActivity.DIALOG_RESULT, data);
    	
    	doFinish(data);
		
		OnePassLogger.d(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
    }
    
    private void doFinish(Intent aData) {
		OnePassLogger.d(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
    	   	
    	// A null receiver means no result can be delivered, and a result was already sent if one
    	// was set; the method then just logs and returns, so later cancels from onPause or
    	// onConfigurationChanged send nothing twice.
    	if(mResultReceiver == null) {
			OnePassLogger.w(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
			OnePassLogger.d(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
		return;
    	} else {
    		mResultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, aData.getExtras());
    		// Clearing the receiver before finish() makes the first result the only one delivered.
    		mResultReceiver = null;
    		finish();
    	}
    	
		OnePassLogger.d(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
    }
    
    private void doProcess() {
		OnePassLogger.d(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
    	
    	// Requests 1 and 2 both open the prompt; request 3 replies straight away with code 0 and
    	// no fingerprint prompt.
    	switch(currentRequest) {
    	case 1:
    		startAuth();
    		break;
    	case 2:
    		startAuth();
    		break;
    	case 3:
			if(currentRequest != -1) {
                	Intent data = new Intent();
                	Bundle b = new Bundle();
                	b.putInt("resultCode", 0);
                	// A new 16-byte array, all zeros, is returned under the signature key with
                	// result code 0.
                	byte[] sig = new byte[16];
                	b.putByteArray(CertColumns.decode(""), sig);
                	data.putExtra("data",b);
                	setResult(ASMProcessorActivity.DIALOG_RESULT, data);
                	doFinish(data);
			}
    		break;
    	} 	
		OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), CertColumns.decode(""));
    }

	/** 지문인식 Callback */
	@TargetApi(Build.VERSION_CODES.P)
	private BiometricPrompt.AuthenticationCallback getAuthenticationCallback() {
	    // Callbacks run on the main executor passed to authenticate, so they touch the activity's
	    // fields on the UI thread.
	    return new BiometricPrompt.AuthenticationCallback() {
	    	@Override
	    	public void onAuthenticationError(int errorCode, CharSequence errString) {
	    		super.onAuthenticationError(errorCode, errString);
				OnePassLogger.d(CLASS_NAME, AsmSetup.decodeString(""), GetRegistrationsOut.decode(""));
	        	OnePassLogger.i(CLASS_NAME, AsmSetup.decodeString(""), GetRegistrationsOut.decode("") + errorCode);
	        	OnePassLogger.i(CLASS_NAME, AsmSetup.decodeString(""), GetRegistrationsOut.decode("") + errString);
	       		// Timeout and user cancel both give code 1 through onCancel; other unhandled
	       		// errors give 2000 plus the error code.
	       		switch(errorCode){
	    		case BiometricPrompt.BIOMETRIC_ERROR_TIMEOUT:
	    			onCancel();
	    			break;
		       	case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT:
	       		case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT:
		       		// With no failed match in this session the lockout is reported through
		       		// onLockout (code 200243); after at least one failed match it is reported as
		       		// -1.
		       		if(mAuthFailCount <= 0) {
		       			onLockout();
		       		} else if(mAuthFailCount > 0) {
		       			returnResultWithCode(-1);
		       		} else {
		       			returnResultWithCode(BIOMETRICPROMPT_ERRORCODE  + errorCode);
		       		}
		       		break;
		       	case BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED:
		       		onCancel();
		       		break;
	       		default:
	       			returnResultWithCode(BIOMETRICPROMPT_ERRORCODE  + errorCode);
	    		}
				OnePassLogger.d(CLASS_NAME, AsmSetup.decodeString(""), GetRegistrationsOut.decode(""));
	    	}
	    	
	    	@Override
	    	public void onAuthenticationFailed() {
	    		super.onAuthenticationFailed();
				// A failed match does not end the prompt; the count only affects how a later
				// lockout error is reported.
				mAuthFailCount++;
				OnePassLogger.d(CLASS_NAME, AsmSetup.decodeString(""), GetRegistrationsOut.decode(""));
				OnePassLogger.d(CLASS_NAME, AsmSetup.decodeString(""), GetRegistrationsOut.decode(""));
	    	}
	
	    	@Override
	    	public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
	    		super.onAuthenticationHelp(helpCode, helpString);
				OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), AsmSetup.decodeString(""));
	        	OnePassLogger.i(CLASS_NAME, GetRegistrationsOut.decode(""), AsmSetup.decodeString("") + helpCode);
	        	OnePassLogger.i(CLASS_NAME, GetRegistrationsOut.decode(""), AsmSetup.decodeString("") + helpString);
				OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), AsmSetup.decodeString(""));
	    	}
	
	    	@Override
	    	public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
				OnePassLogger.d(CLASS_NAME, AsmSetup.decodeString(""), GetRegistrationsOut.decode(""));
				// The result from the prompt is not read; a fresh 16-byte zero array is stored and
				// returned as the signed message.
				byte[] sig = new byte[16];
				mEncryptedMessage = sig;
				// Results are only sent when a request type was given in the Intent; with -1 the
				// activity stays open after success.
				if(currentRequest != -1) {
			      	Intent data = new Intent();
			      	Bundle b = new Bundle();
			      	b.putInt("resultCode", 0);
			      	b.putByteArray(AsmSetup.decodeString(""), mEncryptedMessage);
			      	data.putExtra("data",b);
			      	setResult(ASMProcessorActivity.DIALOG_RESULT, data);
			      	doFinish(data);
				}
				OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), AsmSetup.decodeString(""));
	    	}
	    };
	}

	/** 지문인식 취소 문구 획득 */
	private String getCancelStr(Context aContext) {
		// A null or empty custom label falls back to a string resource looked up by name.
		String t = mFingerPrintDesign.getBiometricCancel();
		if((t == null) || t.equals("")) {
			return aContext.getResources().getString(getResourceId(CertColumns.decode(""), SPassAdditionalDataContext.decode("")));
		} else {
			return t;
		}
	}
	
	/** 지문인식 설명 문구 획득 */
	private String getDescStr(Context aContext) {
		String t = mFingerPrintDesign.getBiometricDescription();
 		if((t == null) || t.equals("")) {
			return aContext.getResources().getString(getResourceId(CertColumns.decode(""), SPassAdditionalDataContext.decode("")));
		} else {
			return t;
		}
	}

	/** 지문인식 부제 문구 획득 */
	private String getSubTitleStr(Context aContext) {
		String t = mFingerPrintDesign.getBiometricSubMessage();
 		// Unlike the other label getters, only null falls back here; an empty string is kept as an
 		// empty subtitle.
 		if(t == null) {
			return aContext.getResources().getString(getResourceId(CertColumns.decode(""), SPassAdditionalDataContext.decode("")));
		} else {
			return t;
		}
	}

	/** 지문인식 메시지 문구 획득 */
	private String getTitleStr(Context aContext) {
		String t = mFingerPrintDesign.getBiometricMessage();
 		if((t == null) || t.equals("")) {
			return aContext.getResources().getString(getResourceId(SPassAdditionalDataContext.decode(""), CertColumns.decode("")));
		} else {
			return t;
		}
	}
	
	/** 변호화된 메시지 바이트열 */
    byte[] mEncryptedMessage;
    
    private BiometricPrompt mBiometricPrompt;

    private KeyguardManager mKeyguardManager;
    
	/** startAuthenticate - 지문인식 UI를 실행한다. 
	 * */
    private void startAuthenticate(){

		OnePassLogger.d(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
        	
        final String title = getTitleStr(BiometricPromptMainActivityKeyChainSign.this);
    	final String subtitle = getSubTitleStr(BiometricPromptMainActivityKeyChainSign.this);
    	final String description = getDescStr(BiometricPromptMainActivityKeyChainSign.this);
    	final String negativeButton = getCancelStr(BiometricPromptMainActivityKeyChainSign.this);
		
	    // The negative button is required by BiometricPrompt.Builder; pressing it reports code 1
	    // through onCancel.
	    mBiometricPrompt = (new BiometricPrompt.Builder(this)).setTitle(title).setSubtitle(subtitle).setDescription(description).setNegativeButton(negativeButton, getMainExecutor(), new DialogInterface.OnClickListener() {
	    	@Override
	    	public void onClick(DialogInterface dialog, int which) {
	    		OnePassLogger.i(CLASS_NAME, RegisterCmd.xorDecode(""), CertColumns.decode(""));
	    		onCancel();
	    	}
	    }).build();
		
	    // The signal is local and not stored, so nothing in this class can cancel the prompt later
	    // through it.
	    CancellationSignal cancellationSignal = new CancellationSignal();
	    BiometricPrompt.AuthenticationCallback authenticationCallback = getAuthenticationCallback();
	    
	    OnePassLogger.i(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
		
		// mAAID must be non-null here, because equals is called on it; the chosen key chain
		// supplies the Signature wrapped in the CryptoObject.
		if(mAAID.equals("")){
			mBiometricPrompt.authenticate(new BiometricPrompt.CryptoObject(FingerKeyChainRSA.getInstance().getSignature()), cancellationSignal, getMainExecutor(), authenticationCallback);
		} else {
			mBiometricPrompt.authenticate(new BiometricPrompt.CryptoObject(FingerKeyChain.getInstance().getSignature()), cancellationSignal, getMainExecutor(), authenticationCallback);
		}
		
		OnePassLogger.d(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
    }

	/** 뒤로가기 키는 무시한다. */
	@Override
	public void onBackPressed() {
		// super is not called, so Back neither closes the activity nor sends a result.
		OnePassLogger.d(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
		OnePassLogger.d(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
	}

    /** 지문 인증 Cancels 처리 Callback */
	public void onCancel() {
		// Code 1 is the cancel result shared by timeout, user cancel, the negative button, onPause
		// and configuration changes.
		returnResultWithCode(1);
	}

	/** 화면 구성 변경 시 인증을 취소한다. */
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		// Any configuration change, such as rotation, ends the flow with code 1.
		super.onConfigurationChanged(configuration);
		OnePassLogger.d(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
		onCancel();
		OnePassLogger.d(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
	}

	/** Activity Open Callback
	 * @param savedInstanceState savedInstanceState 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		OnePassLogger.d(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
	       
		setContentView(getResourceId(CertColumns.decode(""), SPassAdditionalDataContext.decode("")));
       
        // Extras read here: "req" defaults to -1, "keyId" and "receiver" may be null, and "aaid"
        // may be null.
        currentRequest = getIntent().getIntExtra("req",-1);
		mKeyId = getIntent().getByteArrayExtra("keyId");
		mResultReceiver = (ResultReceiver) getIntent().getParcelableExtra("receiver");
		mAAID = getIntent().getStringExtra("aaid");
		mAuthFailCount = 0;
		mFingerPrintDesign = OMSFingerPrintDesign.getInstance();

		// Each of the three support checks returns early without sending any result, leaving the
		// activity open.
		if(!isSupportBiometricPrompt()) {
			OnePassLogger.w(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
			OnePassLogger.d(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
			return;
		}
        
        if(!isHardwareSupported(BiometricPromptMainActivityKeyChainSign.this)){
			OnePassLogger.w(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
			OnePassLogger.d(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
			return;
		}

        if(!isFingerprintAvailable(BiometricPromptMainActivityKeyChainSign.this)){
			OnePassLogger.w(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
			OnePassLogger.d(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
			return;
		}

        // Runs only after all three checks pass.
        doProcess();      
        
		OnePassLogger.d(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
        
	}
	
	/** 지문 인증 Lock 처리 Callback */
	public void onLockout() {
		
		OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), CertColumns.decode(""));
		
		// Code 200243 is sent only through the receiver; unlike returnResultWithCode, setResult is
		// not called.
		Intent data = new Intent();
		Bundle b = new Bundle();
		b.putInt("resultCode", 200243);

		data.putExtra("data",b);
		
		doFinish(data);
		
		OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), CertColumns.decode(""));
	}

	/** 화면이 가려지면 인증을 취소한다. */
	@Override
	public void onPause() {
		// Any pause sends cancel code 1 unless a result was already delivered, in which case
		// doFinish finds a null receiver and does nothing.
		super.onPause();
		OnePassLogger.d(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
		onCancel();
		OnePassLogger.d(CLASS_NAME, CertColumns.decode(""), SPassAdditionalDataContext.decode(""));
	}
	
	/** PassWrapKey Error 처리 */
	public void passWrapkeyError() {
		// Reports code 4, the same code startAuth uses for StatusException 200247.
		returnResultWithCode(4);
	}

    /**
     * Key id from the "keyId" extra; startAuth passes it to FingerKeyChain.readyToSign before the
     * prompt opens.
     */
    byte[] mKeyId;
    
	/** 지문인식 Dialog UI Open */
 	public void startAuth() {
 		OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), CertColumns.decode(""));

		try {
			// Only the non-empty AAID path prepares a key; the empty AAID path relies on
			// FingerKeyChainRSA already holding a usable Signature.
			if(!mAAID.equals("")){
				FingerKeyChain.getInstance().readyToSign(mKeyId);
			}
			OnePassLogger.i(CLASS_NAME, SPassAdditionalDataContext.decode(""), CertColumns.decode(""));
			
			// If readyToSign or startAuthenticate throws StatusException, isShow stays false and
			// the catch block sends the result.
			startAuthenticate();	
			isShow = true;

		} catch (StatusException oe) {
			int errCode = oe.getErrorCode();

			// Mapping: 200248 becomes -1, 200247 becomes 4 with the message, and any other code is
			// returned unchanged with the message.
			if(errCode == 200248) {
				returnResultWithCode(-1);
			} else if (errCode == 200247){
				returnResultWithCode(4,oe.getMessage());
			} else if (errCode != 200246 && errCode != 200245){
				returnResultWithCode(errCode,oe.getMessage());
			} else {
				returnResultWithCode(errCode,oe.getMessage());
			}
		}

		OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), CertColumns.decode(""));
	}
}
