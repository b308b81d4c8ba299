/*
 * Silent variant of the access dialog helper that shows no UI: it uses the device ID as the
 * passcode. It derives a wrap key from that passcode with PBKDF2, using the salt in the session's
 * auth record, then builds a UV token. The token and wrap key are posted to the inherited handler
 * as a Message whose bundle carries the outcome. Setup also encrypts a constant with the wrap key
 * and saves it as the record's passcode before producing the token. A missing device ID or a
 * failed database update ends in returnErrorResponse with nothing posted. isEvaluate and
 * resetEnrollment return true unconditionally.
 */
package com.priretec.onepass.oms.asm.api.dialog;

import util.BundleHelper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPDeviceManager;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMRegisterHandler;
import com.priretec.onepass.oms.asm.storage.AuthenticatorDatabase;
import com.priretec.onepass.oms.auth.crypto.UVTokenCrypto;
import com.priretec.onepass.oms.model.AuthManager;
import com.priretec.onepass.oms.model.AuthRecord;
import com.priretec.onepass.oms.auth.db.CallbackStringTable;

public class ASMAccessSilentDlgHelper extends ASMAccessDlgHelper {

	private static final String CLASS_NAME = "ASMAccessSilentDlgHelper";

	public ASMAccessSilentDlgHelper(ASMProcessorActivity activity, AuthenticatorDatabase asmDbHelper, AuthManager authDbHelper,
			Handler handler) {
		super(activity, asmDbHelper, authDbHelper, handler);
	}

	@Override
	public boolean isEnrollment(Bundle extras) {
		String METHOD_NAME = OMSFingerPrintDesign.decode("");
		OnePassLogger.d(CLASS_NAME, METHOD_NAME, CallbackStringTable.decode(""));

		// enrolled when the stored record already holds a passcode
		AuthRecord authRecord = m_authDbHelper.getAuthRecord("".getBytes());

		if (authRecord.getPasscode() != null)
		{
			OnePassLogger.d(CLASS_NAME, METHOD_NAME, CallbackStringTable.decode(""));
			return true;
		}

		OnePassLogger.w(CLASS_NAME, METHOD_NAME, CallbackStringTable.decode(""));
		OnePassLogger.d(CLASS_NAME, METHOD_NAME, CallbackStringTable.decode(""));

		return false;
	}

	/**
	 * Always true; extras are ignored.
	 */
	@Override
	public boolean isEvaluate(Bundle extras) {
		return true;
	}

	/**
	 * Returns true without reading its arguments or changing any stored record.
	 */
	@Override
	public boolean resetEnrollment(String userId, boolean resetAllUsers, Bundle extras) {
		return true;
	}

	/**
	 * Register path: device ID, then passcode bytes, then wrap key, then UV token, then a message
	 * to ASMRegisterHandler.
	 */
	@Override
	public void openRegisterInputDialog(byte[] sessionID, Bundle extras, Bundle registerExtras) {

		final String METHOD_NAME = OMSFingerPrintDesign.decode("");
		OnePassLogger.d(CLASS_NAME, METHOD_NAME, CallbackStringTable.decode(""));
		OnePassLogger.i(CLASS_NAME, METHOD_NAME, CallbackStringTable.decode("") + extras);
		OnePassLogger.i(CLASS_NAME, METHOD_NAME, CallbackStringTable.decode("") + registerExtras);

		String strDeviceID = OPDeviceManager.getDeviceID(m_context);
		// Without a device ID no passcode can be built; the error response is sent and the handler
		// receives nothing.
		if(strDeviceID == null){
			OnePassLogger.e(CLASS_NAME, METHOD_NAME, CallbackStringTable.decode(""));
			returnErrorResponse();
			OnePassLogger.d(CLASS_NAME, METHOD_NAME, CallbackStringTable.decode(""));
			return;
		}
		// Uses the platform default charset, so the same device ID always yields the same passcode
		// bytes and, with the same salt, the same wrap key.
		byte[] passcode = strDeviceID.getBytes();

		// Returns null if PBKDF2 throws, and in that case it has already called
		// returnErrorResponse.
		byte[] wrapKey = getRealWrapKey(sessionID, passcode);

		UVTokenCrypto uvTokenCrypto = new UVTokenCrypto();
		byte[] uvToken = uvTokenCrypto.generateUVToken(m_context, wrapKey, sessionID);

		// m_handler must be an ASMRegisterHandler here; any other handler type makes this cast
		// throw ClassCastException.
		ASMRegisterHandler asmHandler = (ASMRegisterHandler) m_handler;
		Message msg = asmHandler.obtainMessage();

		if (uvToken == null) {
			OnePassLogger.w(CLASS_NAME, METHOD_NAME, CallbackStringTable.decode(""));
			// Token failure is reported with what 3 and verifyfail set, while success below uses
			// what 5, so the handler distinguishes them by code.
			msg.what = 3;

			Bundle resultBundle = new Bundle();
			resultBundle.putBoolean("verifyfail", true);
			msg.setData(resultBundle);
			asmHandler.sendMessage(msg);

			OnePassLogger.d(CLASS_NAME, METHOD_NAME, CallbackStringTable.decode(""));
			return;
		}

		msg.what = 5;

		// Result Dialog bundle
		Bundle resultBundle = new Bundle();
		// Success bundle: both failure flags false, plus the token and the wrap key under the
		// decoded key name.
		resultBundle.putBoolean("usercancel", false);
		resultBundle.putBoolean("internalerror", false);
		resultBundle.putByteArray("uvtoken", uvToken);
		resultBundle.putByteArray(OMSFingerPrintDesign.decode(""), wrapKey);

		msg.setData(resultBundle);
		asmHandler.sendMessage(msg);

		OnePassLogger.d(CLASS_NAME, CallbackStringTable.decode(""), OMSFingerPrintDesign.decode(""));
	}

	@Override
	public void openAuthenticateInputDialog(byte[] sessionID, Bundle extras, Bundle registerExtras) {
		final String METHOD_NAME = CallbackStringTable.decode("");
		OnePassLogger.d(CLASS_NAME, METHOD_NAME, OMSFingerPrintDesign.decode(""));
		OnePassLogger.i(CLASS_NAME, METHOD_NAME, OMSFingerPrintDesign.decode("") + extras);
		OnePassLogger.i(CLASS_NAME, METHOD_NAME, OMSFingerPrintDesign.decode("") + registerExtras);

		String strDeviceID = OPDeviceManager.getDeviceID(m_context);
		if(strDeviceID == null){
			OnePassLogger.e(CLASS_NAME, METHOD_NAME, OMSFingerPrintDesign.decode(""));
			returnErrorResponse();

			OnePassLogger.d(CLASS_NAME, METHOD_NAME, OMSFingerPrintDesign.decode(""));
			return;
		}
		byte[] passcode = strDeviceID.getBytes();

		byte[] wrapKey = getRealWrapKey(sessionID, passcode);

		UVTokenCrypto uvTokenCrypto = new UVTokenCrypto();
		byte[] uvToken = uvTokenCrypto.generateUVToken(m_context, wrapKey, sessionID);

		ASMAuthenticateHandler asmHandler = (ASMAuthenticateHandler) m_handler;
		Message msg = asmHandler.obtainMessage();

		if (uvToken == null) {
			OnePassLogger.w(CLASS_NAME, METHOD_NAME, OMSFingerPrintDesign.decode(""));
			// Both failure and success use what 4 here, so the handler must tell them apart by the
			// verifyfail flag or the presence of uvtoken.
			msg.what = 4;

			Bundle resultBundle = new Bundle();
			resultBundle.putBoolean("verifyfail", true);
			msg.setData(resultBundle);
			asmHandler.sendMessage(msg);

			OnePassLogger.d(CLASS_NAME, METHOD_NAME, OMSFingerPrintDesign.decode(""));
			return;
		}

		// sendMessage
		msg.what = 4;

		// Result Dialog bundle
		Bundle resultBundle = new Bundle();
		resultBundle.putBoolean("usercancel", false);
		resultBundle.putBoolean("internalerror", false);
		resultBundle.putByteArray("uvtoken", uvToken);
		resultBundle.putByteArray(CallbackStringTable.decode(""), wrapKey);

		msg.setData(resultBundle);
		asmHandler.sendMessage(msg);

		OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decode(""), CallbackStringTable.decode(""));
	}

	@Override
	public void openSetupDialog(byte[] sessionID, Bundle extras, Bundle registerExtras) {
		final String METHOD_NAME = OMSFingerPrintDesign.decode("");
		OnePassLogger.d(CLASS_NAME, METHOD_NAME, CallbackStringTable.decode(""));
		OnePassLogger.i(CLASS_NAME, METHOD_NAME, CallbackStringTable.decode("") + extras);
		OnePassLogger.i(CLASS_NAME, METHOD_NAME, CallbackStringTable.decode("")
				+ registerExtras);

		String strDeviceID = OPDeviceManager.getDeviceID(m_context);
		if(strDeviceID == null){
			OnePassLogger.e(CLASS_NAME, METHOD_NAME, CallbackStringTable.decode(""));
			returnErrorResponse();
			OnePassLogger.d(CLASS_NAME, METHOD_NAME, CallbackStringTable.decode(""));
			return;
		}
		byte[] passcode = strDeviceID.getBytes();

		// Read with getAuthRecord, while getRealWrapKey reads the salt through findAuthRecord for
		// the same session ID.
		AuthRecord authRecord = m_authDbHelper.getAuthRecord(sessionID);

		// 输入密码 -> 密钥扩展 wrapkey입력 密码->密钥扩展 wrapkey
		byte[] wrapKey = getRealWrapKey(sessionID, passcode);

		byte[] realPasscode = getRealPassCode(wrapKey);

		// The stored passcode is the ciphertext from getRealPassCode, not the device ID.
		authRecord.setPasscode(realPasscode);

		// 更新数据库 업데이트 데이터베이스
		boolean res = m_authDbHelper.updateAuthRecord(authRecord);

		// If the update fails, no token is produced and the handler gets no message.
		if (!res) {
			OnePassLogger.e(CLASS_NAME, METHOD_NAME,
					CallbackStringTable.decode(""));
			returnErrorResponse();
			OnePassLogger.d(CLASS_NAME, METHOD_NAME, CallbackStringTable.decode(""));
			return;
		}

		// uvtoken 생성 //生成uvtoken
		UVTokenCrypto uvTokenCrypto = new UVTokenCrypto();
		byte[] uvToken = uvTokenCrypto.generateUVToken(m_context, wrapKey, sessionID);

		if (uvToken != null) {
			ASMRegisterHandler asmHandler = (ASMRegisterHandler) m_handler;
			Message msg = asmHandler.obtainMessage();

			// sendMessage
			msg.what = 3;

			// Result Dialog bundle
			Bundle resultBundle = new Bundle();
			resultBundle.putBoolean("usercancel", false);

			resultBundle.putByteArray("uvtoken", uvToken);
			resultBundle.putByteArray(OMSFingerPrintDesign.decode(""), wrapKey);
			msg.setData(resultBundle);
			asmHandler.sendMessage(msg);
			OnePassLogger.d(CLASS_NAME, CallbackStringTable.decode(""), OMSFingerPrintDesign.decode(""));
			return;
		} else {
			OnePassLogger.e(CLASS_NAME, METHOD_NAME, CallbackStringTable.decode(""));
			returnErrorResponse();
			OnePassLogger.d(CLASS_NAME, METHOD_NAME, CallbackStringTable.decode(""));
			return;
		}
	}

	/**
	 * Encrypts a constant byte string under the wrap key; on OPException it sends the error
	 * response and returns null.
	 */
	private byte[] getRealPassCode(byte[] wrapKey) {
		OnePassLogger.d(CLASS_NAME, CallbackStringTable.decode(""), OMSFingerPrintDesign.decode(""));

		try {
			// passcode 입력 -> passcode 암호화 //输入passcode -> passcode加密
			return OPCryptoHelper.encryptWithWrapkey(CallbackStringTable.decode("").getBytes(), wrapKey);
		} catch (OPException e) {
			OnePassLogger.e(CLASS_NAME, OMSFingerPrintDesign.decode(""), CallbackStringTable.decode("") + e);
			returnErrorResponse();
			return null;
		}
	}

	/**
	 * Salt comes from the session's auth record, so the same device ID yields a different wrap key
	 * for each record with a different salt.
	 */
	private byte[] getRealWrapKey(byte[] sessionID, byte[] passcode) {
		OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decode(""), CallbackStringTable.decode(""));

		try {
			// passcode 입력 -> 키 확장 wrapkey 생성 //输入密码passcode -> 密钥扩展生成成wrapkey
			AuthRecord authRecord = m_authDbHelper.findAuthRecord(sessionID);
			return OPCryptoHelper.pbkdf2(passcode, authRecord.getSalt());
		} catch (OPException e) {
			OnePassLogger.e(CLASS_NAME, OMSFingerPrintDesign.decode(""), CallbackStringTable.decode("") + e);
			returnErrorResponse();
			OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decode(""), CallbackStringTable.decode(""));
		}
		return null;
	}

	/**
	 * Static helper that returns the SHA-256 digest of data, or null after logging if hashing
	 * throws any exception.
	 */
	public static byte[] SHA256(byte[] data) {
		OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decode(""), CallbackStringTable.decode(""));
		try {
			return OPCryptoHelper.hashWithSHA256(data);
		} catch (Exception e) {
			String methodName = OMSFingerPrintDesign.decode("");
			BundleHelper.logException(e, new StringBuilder().insert(0, CallbackStringTable.decode("")),
					CLASS_NAME, methodName);
		}
		return null;
	}
}
