/*
 * Implements the SHA, HMAC, PBKDF2 and random operations of OPCryptoHelperImpl by calling
 * NativeWrapper. Each public method first checks its inputs and throws OPCryptoException with
 * ERR_INVALID_INPUT on bad arguments. It then calls the native function and turns a failing native
 * result into an OPCryptoException that carries that result as its error code.
 */
package com.priretec.onepass.crypto.cmvp;

import app.util.GeneralUtils;

import com.priretec.onepass.common.crypto.OPCryptoHelperImpl;
import com.priretec.onepass.crypto.exception.OPCryptoException;

/**
 * KS(CMVP) 암호화 모듈을 사용하는 암호화 헬퍼 클래스.
 */
public class OPCryptoCmvpHelper extends OPCryptoHelperImpl {
	private static OPCryptoCmvpHelper mInstance = null;

	public static OPCryptoCmvpHelper getInstance() {

		if(mInstance == null) {
			mInstance = new OPCryptoCmvpHelper();
		}
		return mInstance;
	}
	
	/**
	 * Shared by sha1 and sha256. The algorithm number is passed straight to the native hash.
	 */
	private static byte[] hash(byte[] message, int algoritm) throws OPCryptoException {

		if((message == null) || (message.length==0)) {
			throw new OPCryptoException(OPCryptoException.ERR_INVALID_INPUT, "invalid argument");
		}

		// The native call writes into a 1024-byte scratch buffer and returns the digest length.
		// Only that many bytes are copied out, so a 32-byte digest yields a 32-byte array.
		byte[] output_temp = new byte[1024];
		int output_length = NativeWrapper.getInstance().hash(output_temp,  message, message.length , algoritm);
		

		if(output_length > 0){
			byte[] output = new byte[output_length];
			System.arraycopy(output_temp, 0, output, 0, output_length);
			return output;
		}else{
			// A result of zero or below is treated as failure and becomes the exception's error
			// code.
			throw new OPCryptoException(output_length,
					GeneralUtils.appendInt(output_length, "hash error : cmvp hash fail - "));
		}
	}

	private byte[] hmac(byte[] message, byte[] key, int algorithm) throws OPCryptoException {

		if((message == null) || (message.length==0) || (key == null) || (key.length==0)){
			throw new OPCryptoException(OPCryptoException.ERR_INVALID_INPUT, "invalid argument");
		}

		byte[] output_temp = new byte[1024];

		int output_length = NativeWrapper.getInstance().hmac(output_temp,  message, message.length ,key,key.length, algorithm);

		if(output_length > 0){
			byte[] output = new byte[output_length];
			System.arraycopy(output_temp, 0, output, 0, output_length);
			return output;
		}else{
			throw new OPCryptoException(output_length,
					GeneralUtils.appendInt(output_length, "hmac error : cmvp hmac fail - "));
		}
	}


	/**
	 * 0x0102 and 0x0103 are the algorithm ids handed to the native hmac. The result follows the
	 * same length-or-error rule as hash.
	 */
	@Override
	public byte[] hmac_sha1(byte[] message, byte[] key) throws OPCryptoException{
		return hmac(message, key, 0x0102);
	}

	@Override
	public byte[] hmac_sha2(byte[] message, byte[] key) throws OPCryptoException{
		return hmac(message, key, 0x0103);
	}

	@Override
	public byte[] pbkdf2(byte[] pw, byte[] salt, int iterations, int keysize) throws OPCryptoException {
		if ((pw == null) || (salt == null) || (iterations<=0) || (keysize<=0) ) {
			throw new OPCryptoException(OPCryptoException.ERR_INVALID_INPUT, "invalid argument");
		}

		// A 16-byte salt, for example, is rejected here before any native call.
		if (salt.length < 32) {
			throw new OPCryptoException(OPCryptoException.ERR_INVALID_INPUT,  "the minimum recommended size for the salt is 32 bytes");
		}

		byte[] out = new byte[keysize];

		int ret = NativeWrapper.getInstance().pbkdf(out, keysize, pw, pw.length, salt, salt.length,iterations);
		// Unlike hash and hmac, pbkdf and random report success as 0. They write exactly keysize
		// or size bytes into the preallocated array.
		if (ret != 0) {
			throw new OPCryptoException(ret, GeneralUtils.appendInt(ret, "hmac error : cmvp hmac fail - "));
		}

		return out;
	}

	@Override
	public byte[] raondom(int size) throws OPCryptoException {

		if (size <= 0) {
			throw new OPCryptoException(OPCryptoException.ERR_INVALID_INPUT, " the length for the random is null");
		}
		byte[] out = new byte[size];

		int ret = NativeWrapper.getInstance().random(out, size);
		if (ret != 0) {
			throw new OPCryptoException(ret, GeneralUtils.appendInt(ret, "raondom error : cmvp raondom fail - "));
		}

		return out;
	}

	@Override
	public byte[] sha1(byte[] message) throws OPCryptoException {
		return hash(message, 2);
	}

	@Override
	public byte[] sha256(byte[] message) throws OPCryptoException {
		return hash(message, 3);
	}

}
