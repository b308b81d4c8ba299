/*
 * Drives the PIN dialog flows for the ASM layer: setup and authentication requests are stored and
 * turned into a PinActivity launch, while lock-status checks, enrollment reset and transaction
 * confirmation go to a fresh PinProcessor whose replies come through the shared resultHandler. The
 * request Bundle is kept in requestBundle and later steps read it again, so a new request replaces
 * the state of any flow still running. A lock-status reply with status 0 opens the verify dialog
 * with retry counts, and verifyBiometric calls changeBioInfo and then confirms the transaction
 * when that returns 0. Outcomes are packed into a Message and posted to the handler given to the
 * superclass.
 */
package com.priretec.onepass.pin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.ResultReceiver;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.onepass.oms.asm.context.LockStatusContext;
import com.priretec.onepass.pin.util.StringDecoder;

public class PinDlgSDKHelper extends ASMAccessDlgSDKHelper {

	private static final String TAG = "PinDlgSDKHelper";

	/**
	 * Operation codes this class hands to PinProcessor as the operationCode argument, one for each
	 * kind of server request.
	 */
	private static final int OP_ENROLL_SETUP = 1000;
	private static final int OP_AUTH = 1001;
	private static final int OP_RESET_ENROLLMENT = 1002;
	private static final int OP_CHANGE_PIN = 1003;
	private static final int OP_TRANSACTION_CHECK = 1004;
	private static final int OP_CHECK_LOCK_STATUS = 1005;

	/**
	 * Codes written into the result Bundle by sendResultMessage; ERROR_LOCK_CHECK_FAILED is sent
	 * when a lock-status check does not report status 0.
	 */
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_CANCEL = 1;
	/**
	 * ERROR_LOCKED is the one code for which sendResultMessage expands the lock-status JSON into
	 * separate Bundle entries.
	 */
	public static final int ERROR_LOCKED = 200241;
	public static final int ERROR_LOCK_CHECK_FAILED = 200243;

	/**
	 * Keys under which the request Bundle carries the identifiers that are forwarded to
	 * PinProcessor calls.
	 */
	public static final String SITE_ID_KEY = "siteId";
	public static final String DEVICE_ID_KEY = "device_id";
	public static final String WRAP_KEY_KEY = "wrap_key";
	public static final String KEY_ID_KEY = "key_id";

	/**
	 * PIN_BIODATA_KEY and LOCK_STATUS_INFO_KEY are read from the bundle given to
	 * sendResultMessage; TRANSACTION_ID_KEY is read from the request for reset and for transaction
	 * confirmation.
	 */
	public static final String PIN_BIODATA_KEY = "pin_biodata";
	public static final String TRANSACTION_ID_KEY = "transaction_id";
	public static final String CURRENT_REQUEST_KEY = "current_request";

    /**
     * RESULT_KEY holds the result code in the Message data posted to the handler.
     */
    public static final String RESULT_KEY = "res";
    public static final String RESULT_CODE_KEY = "resultCode";
    public static final String LOCK_STATUS_INFO_KEY = "lockstatusinfo";

	public static final String EMPTY_VALUE = "";

	/**
	 * Dialog types sent to PinActivity as an Intent extra; DLG_TYPE_AUTH_CHECK and DLG_TYPE_AUTH
	 * share the value 2.
	 */
	public static final int DLG_TYPE_SETUP = 1;
	public static final int DLG_TYPE_AUTH_CHECK = 2;
	public static final int DLG_TYPE_AUTH = 2;
	public static final int DLG_TYPE_SETTING = 3;
	public static final int DLG_TYPE_RESET = 4;
	public static final int DLG_TYPE_VERIFY = 5;

	public static final int MODE_DEFAULT = 0;
	public static final int MODE_ENROLL = 1;


	/**
	 * Used as a Bundle key in startLockStatusCheck to read the third checkLockStatus argument.
	 */
	public final String defaultValue = "";

	/**
	 * The current request, set by startLockStatusCheck and by the setup, auth and reset entry
	 * points, then read again by handleLockStatus, verifyBiometric and checkTransaction, so it
	 * must be set before those run.
	 */
	private Bundle requestBundle = null;

	private byte[] cachedBioData = null;
	private String pendingPin = "";

	private Context context;

	/**
	 * Field initializers run after super(context, handler) returns, so both the receiver and the
	 * handler exist before the constructor body runs.
	 */
	private ResultReceiver resultReceiver = new PinResultReceiver(this, null);
	/**
	 * Shared by every PinProcessor this class creates, so all server replies arrive at one
	 * PinResultHandler built with this helper.
	 */
	private OPHandler resultHandler = new PinResultHandler(this);

	/**
	 * Static wrappers that expose the private verifyBiometric, handleLockStatus and
	 * sendResultMessage to other code.
	 */
	public static void invokeVerifyBiometric(PinDlgSDKHelper helper) {
		helper.verifyBiometric();
	}

	public static void invokeHandleLockStatus(PinDlgSDKHelper helper, Bundle bundle) {
		helper.handleLockStatus(bundle);
	}

	public void setPendingPin(String pin)
	{
		pendingPin = pin;
	}

	public static void invokeSendResultMessage(PinDlgSDKHelper helper, int resultCode, Bundle bundle) {
		helper.sendResultMessage(resultCode, bundle);
	}



	/**
	 * Starts the flow that can end in the verify dialog: it stores the request, then asks the
	 * server for the lock status, and the reply comes through resultHandler.
	 */
	public void startLockStatusCheck(Bundle request) {
		OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));

		requestBundle = request;
		OnePassLogger.i(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));

		// A new PinProcessor, and with it a new BioServerManager, is built for each request;
		// setResultHandler runs first, so the request is issued on a processor already bound to
		// resultHandler.
		PinProcessor processor = new PinProcessor(context);
		processor.setResultHandler(resultHandler);
		// Arguments map key_id to tokenKeyId, siteId to domain, the value under the defaultValue
		// key to username, and device_id to userKey; Bundle.getString returns null for any absent
		// key, and a null request throws NullPointerException.
		processor.checkLockStatus(requestBundle.getString(KEY_ID_KEY), requestBundle.getString(SITE_ID_KEY),
				requestBundle.getString(defaultValue), requestBundle.getString(DEVICE_ID_KEY), OP_CHECK_LOCK_STATUS);

		OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));
	}

	/**
	 * context is kept in its own field for PinProcessor, while launching the activity and posting
	 * messages use the superclass fields m_context and m_handler.
	 */
	public PinDlgSDKHelper(Context context, Handler handler) {
		super(context, handler);

        OnePassLogger.i(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));

		this.context = context;
	}


	/**
	 * Requires requestBundle as set by innerAsyncResetEnrollment; it passes device_id as
	 * eTokenKeyId, key_id as the single OTP token and transaction_id as username, tagged
	 * OP_RESET_ENROLLMENT.
	 */
	private void startResetEnrollment() {
		OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));

		PinProcessor processor = new PinProcessor(context);
		processor.setResultHandler(resultHandler);
		processor.deregister(requestBundle.getString(DEVICE_ID_KEY), requestBundle.getString(KEY_ID_KEY),
				requestBundle.getString(TRANSACTION_ID_KEY), OP_RESET_ENROLLMENT);

		OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));
	}


	// Hands out a parcel-copied receiver so it can travel inside an Intent
	private ResultReceiver copyResultReceiver() {
		OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));

		ResultReceiver receiver;
		Parcel parcel = Parcel.obtain();
		this.resultReceiver.writeToParcel(parcel, 0);
		// The parcel is rewound to position 0 after writing, otherwise createFromParcel would
		// start reading after the written data; recycle returns the parcel to the pool once the
		// copy exists.
		parcel.setDataPosition(0);
		// Under Android's ResultReceiver contract, the recreated receiver sends through the
		// original's binder, so results still reach resultReceiver.
		receiver = ResultReceiver.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));

		return receiver;
	}

	private void handleLockStatus(Bundle lockStatusResult) {
		OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));
		OnePassLogger.i(TAG, StringDecoder.decodeString(""), new StringBuilder().insert(0, StringDecoder.decodeString("")).append(lockStatusResult).toString());

        // All three start at -1, so a missing lock-status string leaves lockStatus at -1 and the
        // flow ends with ERROR_LOCK_CHECK_FAILED.
        int maxRetryCount = -1;
        int retryCount = -1;
		int lockStatus = -1;

        String lockStatusJson = lockStatusResult.getString(StringDecoder.decodeString(""));
        if (lockStatusJson != null)
        {
            LockStatusContext lockStatusContext = LockStatusContext.fromJSON(lockStatusJson);

			// Allowed failures plus one gives the total number of tries; an allowance of 4 yields
			// 5.
			maxRetryCount = lockStatusContext.getAuthFailAllowCnt() + 1;
			retryCount = lockStatusContext.getAuthFailCnt();
			lockStatus = lockStatusContext.getLockStatus();
		}

        OnePassLogger.i(TAG, StringDecoder.decodeString(""), new StringBuilder().insert(0, StringDecoder.decodeString("")).append(lockStatus).toString());

        // Only status 0 opens the verify dialog; the retry counts are added to requestBundle
        // itself, so PinActivity receives them together with the original request data.
        if (lockStatus == 0)
        {
            requestBundle.putInt(StringDecoder.decodeString(""), maxRetryCount);
            requestBundle.putInt(StringDecoder.decodeString(""), retryCount);
			launchPinActivity(DLG_TYPE_VERIFY, requestBundle);
        }
        else
        {
			sendResultMessage(ERROR_LOCK_CHECK_FAILED, null);
        }

        OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));
	}


	private void launchPinActivity(int dlgType, Bundle bundle) {
		OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));
		OnePassLogger.i(TAG, StringDecoder.decodeString(""), new StringBuilder().insert(0, StringDecoder.decodeString("")).append(dlgType).toString());
		OnePassLogger.i(TAG, StringDecoder.decodeString(""), new StringBuilder().insert(0, StringDecoder.decodeString("")).append(bundle).toString());

		// The helper is handed to PinActivity through a static setter before startActivity, so it
		// is already in place when the activity is created.
		PinActivity.setDlgSDKHelper(this);

		Intent intent = new Intent(this.m_context, PinActivity.class);
		intent.putExtra(StringDecoder.decodeString(""), dlgType);
		intent.putExtra(StringDecoder.decodeString(""), StringDecoder.decodeString(""));
        intent.putExtra(StringDecoder.decodeString(""), copyResultReceiver());
		intent.putExtra(StringDecoder.decodeString(""), bundle);
				
		this.m_context.startActivity(intent);

		OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));
	}

	/**
	 * Confirms the transaction whose id is in requestBundle, tagged OP_TRANSACTION_CHECK; it is
	 * the step that follows a changeBioInfo result of 0 in verifyBiometric.
	 */
	private void checkTransaction() {
		OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));

		PinProcessor processor = new PinProcessor(context);
		processor.setResultHandler(resultHandler);
		processor.changeConfirm(requestBundle.getString(TRANSACTION_ID_KEY), OP_TRANSACTION_CHECK);

		OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));
	}

	/**
	 * Builds a fresh Message whose data always carries the result code and, when a bundle is
	 * given, the PIN bio data and lock-status info it holds; a null bundle yields a Message with
	 * only the code.
	 */
	private void sendResultMessage(int resultCode, Bundle bundle) {
        OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));
        OnePassLogger.i(TAG, StringDecoder.decodeString(""), new StringBuilder().insert(0, StringDecoder.decodeString("")).append(resultCode).toString());
        OnePassLogger.i(TAG, StringDecoder.decodeString(""), new StringBuilder().insert(0, StringDecoder.decodeString("")).append(bundle).toString());

		Message message = new Message();
		Bundle resultBundle = new Bundle();
        // The code is narrowed to short before it is stored as an int, so only values from -32768
        // to 32767 arrive unchanged; PinResultCode values such as 257 pass through as they are.
        resultBundle.putInt(RESULT_KEY, (short)resultCode);

        if (bundle != null)
        {
            byte[] biometricData = bundle.getByteArray(PIN_BIODATA_KEY);
            if (biometricData != null)
            {
				resultBundle.putByteArray(StringDecoder.decodeString(""), biometricData);
            }

            String lockStatusInfoJson = bundle.getString(LOCK_STATUS_INFO_KEY);
            if (lockStatusInfoJson != null)
            {
                // For ERROR_LOCKED the JSON is parsed and written into resultBundle by
                // LockStatusContext.toBundle; for any other code the raw JSON string is copied
                // under LOCK_STATUS_INFO_KEY.
                if (resultCode == ERROR_LOCKED)
                {
                    LockStatusContext.fromJSON(lockStatusInfoJson).toBundle(resultBundle);
                }
                else
                {
                    resultBundle.putString(LOCK_STATUS_INFO_KEY, lockStatusInfoJson);
                }
            }
        }

		message.setData(resultBundle);

		// The message goes to the handler the superclass received, so it is handled on that
		// handler's thread.
		this.m_handler.sendMessage(message);

		OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));
	}

	/**
	 * Reads two byte arrays and key_id from requestBundle, passes an empty string as the third
	 * argument, and calls the superclass changeBioInfo with the stored context.
	 */
	private void verifyBiometric() {
		OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));

		int changeResult = changeBioInfo(requestBundle.getByteArray(StringDecoder.decodeString("")), requestBundle
				.getByteArray(StringDecoder.decodeString("")), "", requestBundle.getString(KEY_ID_KEY), context);
		OnePassLogger.i(TAG, StringDecoder.decodeString(""), new StringBuilder().insert(0, StringDecoder.decodeString("")).append(changeResult).toString());

		// A result of 0 leads on to transaction confirmation, and the early return skips the
		// failure message.
		if (changeResult == 0) {
			checkTransaction();
			return;
		}

		// Failure codes map -1 to PINHELPER_FAIL_DBUPDATE (257), -2 to PINHELPER_NOTFOUNDKEYID
		// (256), and any other nonzero value to PINHELPER_FAIL (2).
		sendResultMessage(changeResult == -1 ? PinResultCode.PINHELPER_FAIL_DBUPDATE : changeResult == -2 ? PinResultCode.PINHELPER_NOTFOUNDKEYID : PinResultCode.PINHELPER_FAIL, null);

		OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));
	}


	/**
	 * Stores the request and opens PinActivity with DLG_TYPE_AUTH; type is only logged, so every
	 * call shows the same dialog type.
	 */
	@Override
	public void innerAsnycAuthDlg(Bundle request, int type) {
		OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));
		OnePassLogger.i(TAG, StringDecoder.decodeString(""), new StringBuilder().insert(0, StringDecoder.decodeString("")).append(request).toString());
		OnePassLogger.i(TAG, StringDecoder.decodeString(""), new StringBuilder().insert(0, StringDecoder.decodeString("")).append(type).toString());

		requestBundle = request;
		launchPinActivity(DLG_TYPE_AUTH, requestBundle);

		OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));
	}

	/**
	 * Stores the request and starts deregistration at once, with no dialog.
	 */
	@Override
	public void innerAsyncResetEnrollment(Bundle request) {
		OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));
		OnePassLogger.i(TAG, StringDecoder.decodeString(""), new StringBuilder().insert(0, StringDecoder.decodeString("")).append(request).toString());

		requestBundle = request;
		startResetEnrollment();

		OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));
	}

	@Override
	public void innerAsyncSettingDlg(Bundle bundle) {
		OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));
		OnePassLogger.i(TAG, StringDecoder.decodeString(""), new StringBuilder().insert(0, StringDecoder.decodeString("")).append(bundle).toString());

		OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));
	}

	/**
	 * Stores the request and opens PinActivity with DLG_TYPE_SETUP.
	 */
	@Override
	public void innerAsyncSetupDlg(Bundle request) {
		OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));
		OnePassLogger.i(TAG, StringDecoder.decodeString(""), new StringBuilder().insert(0, StringDecoder.decodeString("")).append(request).toString());

		requestBundle = request;
		launchPinActivity(DLG_TYPE_SETUP, requestBundle);

		OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));
	}

	/**
	 * Returns true for any bundle, including null, without inspecting it.
	 */
	@Override
	public boolean innerIsEnrollment(Bundle bundle) {
		OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));
		OnePassLogger.i(TAG, StringDecoder.decodeString(""), new StringBuilder().insert(0, StringDecoder.decodeString("")).append(bundle).toString());

		OnePassLogger.d(TAG, StringDecoder.decodeString(""), StringDecoder.decodeString(""));

		return true;
	}
}
