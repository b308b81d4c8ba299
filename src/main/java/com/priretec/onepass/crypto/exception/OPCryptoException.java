package com.priretec.onepass.crypto.exception;

import com.priretec.onepass.common.error.OPException;

/**
 * 암호화 모듈 관련 예외 처리 클래스.
 */
public class OPCryptoException extends OPException{

	/** 일반 Exception */
	public static final int ERR_NORMAL_EXCEPTION = -100;
	/** 유효하지 않은 Input 데이터 Exception */
	public static final int ERR_INVALID_INPUT 		= -101;

	public OPCryptoException(int errCode, String message) {
		super(message, errCode);
	}
}
