/*
 * Handles a deregistration command that arrives as a serialized byte stream and answers with a
 * serialized DeregisterCmdResp. deregister parses the command and resolves its KeyInfo through the
 * AuthManager singleton. It then runs a fixed chain of checks: registration lookup, app id against
 * the stored public key, and key handle match. At the first failure it returns an error response
 * from buildErrorResponse. deregisterWithTee calls removeKey on the supplied TEE first, then hands
 * the same bytes to deregister.
 */
package com.priretec.onepass.oms.auth;

import android.content.Context;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.bytes.ArrayCopier;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.oms.asm.ASMConst;
import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SpassDesign;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.FingerKeyChain;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.TEE;
import com.priretec.onepass.oms.model.AuthManager;
import com.priretec.onepass.oms.model.KeyInfo;
import com.priretec.onepass.oms.model.RegistrationData;
import com.priretec.onepass.oms.sign.DeregisterCmd;
import com.priretec.onepass.oms.sign.DeregisterCmdResp;

import java.util.Arrays;

public class AuthDeregister {

	private static final String TAG = "Auth_Deregister";

	/**
	 * Deregister에서 비정상 처리시 DeregisterCmdResp를 생성하여 STREAM을 반환
	 */
	private static byte[] buildErrorResponse(short resultCode) {
		
		OnePassLogger.d(TAG, SpassDesign.decode(""), SpassDesign.decode(""));
		OnePassLogger.i(TAG, SpassDesign.decode(""), SpassDesign.decode("") + resultCode);
		
		// DeregisterCmdResp 생성 및 resultCode 저장
		DeregisterCmdResp cmdResp = new DeregisterCmdResp();
		cmdResp.setResultCode(resultCode);
		
		// DeregisterCmdResp -> STREAM
		byte[] resultCmdResp = null;
		// If toBytes throws, the exception is only logged and null is returned, so callers that
		// pass this result on can return null instead of a stream.
		try {
			resultCmdResp = cmdResp.toBytes();
		} catch (StatusException e) {
			
			OnePassLogger.e(TAG, SpassDesign.decode(""), SpassDesign.decode("") + e.getMessage());
		}
		
		OnePassLogger.d(TAG, SpassDesign.decode(""), SpassDesign.decode(""));
		return resultCmdResp;
	}

	/**
	 * Result code 2 comes only from the app id mismatch. Code 1 covers a parse failure and every
	 * other rejection, and 0 is used once all checks pass. Each check returns at once, so later
	 * checks never run for a rejected command.
	 */
	public byte[] deregister(Context context, byte[] cmdBytses) {
		
		OnePassLogger.d(TAG, SpassDesign.decode(""), SpassDesign.decode(""));
		OnePassLogger.i(TAG, SpassDesign.decode(""), SpassDesign.decode("") + ArrayCopier.toHexString(cmdBytses));

		// DeregisterCmd 생성
		DeregisterCmd cmd = null;
		try {
			// A malformed stream makes parse throw StatusException, and the caller gets a code 1
			// response instead of the exception.
			cmd = DeregisterCmd.parse(cmdBytses);
		} catch (StatusException e) {
			
			byte[] errorRespBytses = buildErrorResponse((short) 1);
			OnePassLogger.e(TAG, SpassDesign.decode(""), SpassDesign.decode("") + ArrayCopier.toHexString(errorRespBytses));
			
			OnePassLogger.e(TAG, SpassDesign.decode(""), SpassDesign.decode("") + e.getMessage());
			OnePassLogger.d(TAG, SpassDesign.decode(""), SpassDesign.decode(""));
			
			return errorRespBytses;
		}

		// cmd 값으로 KeyInfo 가져오기
		AuthManager authManager = AuthManager.getInstance(context);
		// The KeyInfo is found by the command's getStatus value, and a null result ends the
		// request with code 1.
		KeyInfo keyInfo = authManager.findKeyInfo(cmd.getStatus());

		if (keyInfo == null) {
			
			byte[] errorRespBytses = buildErrorResponse((short) 1);
			OnePassLogger.e(TAG, SpassDesign.decode(""), SpassDesign.decode("") + cmd.getStatus()
					+ SpassDesign.decode("") + ArrayCopier.toHexString(errorRespBytses));
			OnePassLogger.d(TAG, SpassDesign.decode(""), SpassDesign.decode(""));
			
			return errorRespBytses;
		}

		// KeyInfo의 KeyHandle과 cmd의 KeyHandle로 등록된 정보 가져오기
		RegistrationData registrationData = authManager.findRegistration(keyInfo.getKeyHandle(), cmd.getKeyHandle());

		if (registrationData == null) {
			
			byte[] errorRespBytses = buildErrorResponse((short) 1);
			OnePassLogger.e(TAG, SpassDesign.decode(""), SpassDesign.decode("") + ArrayCopier.toHexString(errorRespBytses));
			
			OnePassLogger.d(TAG, SpassDesign.decode(""), SpassDesign.decode(""));
			return errorRespBytses;
		}

		// 저장된 registrationData의 PublicKey와 Cmd의 AppId 비교
		// PublicKey과 AppId 같지 않으면 errorResp 반환
		if (Arrays.equals(cmd.getAppId(), registrationData.getPublicKey()) == false) {
			
			// Arrays.equals treats two null arrays as equal and a null against a non-null array as
			// unequal.
			byte[] errorRespBytses = buildErrorResponse((short) 2);
			OnePassLogger.e(TAG, SpassDesign.decode(""), SpassDesign.decode("") + ArrayCopier.toHexString(errorRespBytses));
			
			OnePassLogger.d(TAG, SpassDesign.decode(""), SpassDesign.decode(""));
			return errorRespBytses;
		}

		// 저장된 KeyHandle과 cmd의 KeyHandle 일치여부를 비교
		// KeyHandle이 같지 않으면 errorResp 반환
		if (!authManager.checkKeyHandle(keyInfo.getKeyHandle(), cmd.getKeyHandle())) {
			byte[] errorRespBytses = buildErrorResponse((short) 1);
			OnePassLogger.e(TAG, SpassDesign.decode(""), SpassDesign.decode("") + ArrayCopier.toHexString(errorRespBytses));
			
			OnePassLogger.d(TAG, SpassDesign.decode(""), SpassDesign.decode(""));
			return errorRespBytses;
		}

		// TEE를 사용하는 Authenticator인 경우
		// Key Chain에서 저장된 Key 지우기
		for (int i = 0; i < ASMConst.aaidsInTee.length; i++) {
			// getBytes encodes each aaidsInTee string with the platform default charset before it
			// is compared with the KeyInfo key handle. On the first match, break stops the loop,
			// so removeKey runs at most once.
			if (Arrays.equals(keyInfo.getKeyHandle(), ASMConst.aaidsInTee[i].getBytes())) {
				(new FingerKeyChain()).removeKey(cmd.getKeyHandle());
				break;
			}
		}

		// 등록정보 개수가 0이고 검사에 실패하면 오류 로그만 남기고 계속 진행
		if (authManager.countRegistrations() == 0 && authManager.hasOtherRegistration(keyInfo.getKeyHandle()) == false) {
			
			// errorRespBytses here only feeds the log line; execution continues and the success
			// response below is returned.
			byte[] errorRespBytses = buildErrorResponse((short) 1);
			OnePassLogger.e(TAG, SpassDesign.decode(""), SpassDesign.decode("") + ArrayCopier.toHexString(errorRespBytses));
		}

		// DeregisterCmdResp 생성 및 resultCode 저장
		DeregisterCmdResp cmdResp = new DeregisterCmdResp();
		cmdResp.setResultCode((short) 0);

		// DeregisterCmdResp -> STREAM
		byte[] resultCmdResp = null;
		try {
			resultCmdResp = cmdResp.toBytes();
		} catch (StatusException e) {
			
			// When the success response cannot be serialized, a code 1 response is built instead;
			// if that also fails, null is returned.
			byte[] errorRespBytses = buildErrorResponse((short) 1);
			OnePassLogger.e(TAG, SpassDesign.decode(""), SpassDesign.decode("") + ArrayCopier.toHexString(errorRespBytses));
			OnePassLogger.e(TAG, SpassDesign.decode(""), SpassDesign.decode("") + e.getMessage());
			OnePassLogger.d(TAG, SpassDesign.decode(""), SpassDesign.decode(""));
			
			return errorRespBytses;
		}

		OnePassLogger.i(TAG, SpassDesign.decode(""), SpassDesign.decode("") + ArrayCopier.toHexString(resultCmdResp));
		OnePassLogger.d(TAG, SpassDesign.decode(""), SpassDesign.decode(""));
		return resultCmdResp;
	}

	/**
	 * The command is parsed only to get the key handle for tee.removeKey, and deregister then
	 * parses the original bytes again. Because removal comes first, tee.removeKey runs even when
	 * deregister later rejects the command. A parse failure returns code 1 before the TEE is
	 * touched.
	 */
	public byte[] deregisterWithTee(Context context, byte[] cmdBytes, TEE tee) {
		
		OnePassLogger.d(TAG, SpassDesign.decode(""), SpassDesign.decode(""));

		DeregisterCmd cmd = null;
		try {
			cmd = DeregisterCmd.parse(cmdBytes);
		} catch (StatusException e) {
			
			byte[] errorRespBytses = buildErrorResponse((short) 1);
			OnePassLogger.e(TAG, SpassDesign.decode(""), SpassDesign.decode("") + ArrayCopier.toHexString(errorRespBytses));
			OnePassLogger.e(TAG, SpassDesign.decode(""), SpassDesign.decode("") + e.getMessage());
			OnePassLogger.d(TAG, SpassDesign.decode(""), SpassDesign.decode(""));
			return errorRespBytses;
		}

		tee.removeKey(cmd.getKeyHandle());

		OnePassLogger.d(TAG, SpassDesign.decode(""), SpassDesign.decode(""));
		return deregister(context, cmdBytes);
	}
}
