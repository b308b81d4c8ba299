/*
 * Forwards PIN requests to a BioServerManager built in the constructor: each public request method
 * logs entry and exit and passes its arguments through unchanged, along with the operationCode the
 * caller chose. The methods return nothing, so callers first install a handler with
 * setResultHandler, as PinDlgSDKHelper does for each request it sends. decodeString is a static
 * character-XOR helper applied to log text.
 */
package com.priretec.onepass.pin;

import android.content.Context;
import android.os.Handler;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.oms.bioserver.BioServerManager;
import com.priretec.onepass.pin.util.StringDecoder;

public class PinProcessor {

	private static final String LOG_TAG = "PinProcessor";
	
	/**
	 * Assigned once in the constructor; every request method dereferences it.
	 */
	private BioServerManager bioServerManager = null;
	
	public void register(String tokenKeyId, String domain, String username, String userKey, int operationCode) {
		OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decodeString(""));
		
		bioServerManager.regist(tokenKeyId, domain, username, userKey, operationCode);
		
		OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decodeString(""));
	}
	
	
	public void checkLockStatus(String tokenKeyId, String domain, String username, String userKey, int operationCode) {
		OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decodeString(""));
		
		bioServerManager.checkLockStatus(tokenKeyId, domain, username, userKey, operationCode);
		
		OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decodeString(""));
	}
	
	
	public PinProcessor(Context context) {
		OnePassLogger.d(LOG_TAG, "PinProcessor", decodeString(""));

		bioServerManager = new BioServerManager(context);

		OnePassLogger.d(LOG_TAG, "PinProcessor", StringDecoder.decodeString(""));
	}

	public void setResultHandler(Handler resultHandler) {
		OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decodeString(""));
		
		bioServerManager.setResultHandler(resultHandler);
		
		OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decodeString(""));
	}

	public void authenticate(String tokenKeyId, String domain, String username, String userKey, String biometric, int operationCode) {
		OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decodeString(""));
		
		bioServerManager.authenticate(tokenKeyId, domain, username, userKey, biometric, operationCode);
		
		OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decodeString(""));		
	}

	
	public void changeCredentials(String tokenKeyId, String domain, String username, String userKey, String newUserKey, String oldUserKey, String oldBiometric, int operationCode) {
		OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decodeString(""));
		
		bioServerManager.change(tokenKeyId, domain, username, userKey, newUserKey, oldUserKey, oldBiometric, operationCode);

		OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decodeString(""));		
	}

	
	/**
	 * BioServerManager.deregist takes an array of tokens, so the single oTPToken is wrapped in a
	 * one-element array.
	 */
	public void deregister(String eTokenKeyId, String oTPToken, String username, int operationCode) {
		OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decodeString(""));
		
		String[] otpTokens = { oTPToken };
		
		bioServerManager.deregist(eTokenKeyId, otpTokens, username, operationCode);

		OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decodeString(""));		
	}
	
	
	public void changeVerify(String tokenKeyId, String domain, String username, String userKey, String verify, String serviceToken, String biometric, int operationCode) {
		OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decodeString(""));
		
		bioServerManager.changeVerify(tokenKeyId, domain, username, userKey, verify, serviceToken, biometric, operationCode);

		OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decodeString(""));		
	}
	
	
	/**
	 * Takes only the verify value and the operation code; PinDlgSDKHelper passes the transaction
	 * id as verify.
	 */
	public void changeConfirm(String verify, int operationCode) {
		OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decodeString(""));
		
		bioServerManager.changeConfirm(verify, operationCode);

		OnePassLogger.d(LOG_TAG, decodeString(""), StringDecoder.decodeString(""));				
	}
	
	// XORs characters from the end, alternating 0x42 and 0x53
	public static String decodeString(String str) {
		// XOR undoes itself, so the same routine both encodes and decodes, and the output always
		// has exactly the input's length.
		char[] arr = new char[str.length()];

		// Parity is counted from the end, so the last character always takes 0x42; for a
		// three-character input, indexes 2 and 0 take 0x42 and index 1 takes 0x53.
		for (int i = str.length() - 1; i >= 0; i = i - 2) {
			arr[i] = (char)(str.charAt(i) ^ 0x42);
			
			// The loop stops here when the pair would run past index 0, which happens only for odd
			// lengths once the first character has been handled.
			if (i - 1 < 0) {
				break;
			}
			
			arr[i - 1] = (char)(str.charAt(i - 1) ^ 0x53);
		}

		return new String(arr);
	}	
	
}
