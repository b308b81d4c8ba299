/*
 * Static crypto helpers for the bio server: RSA encryption with an embedded public key, RSA
 * decryption with an embedded private key, random byte generation, and wrap-key encryption and
 * decryption handed to OPCryptoHelper. The private getters decode the key material afresh on each
 * call, and no state is kept between calls. Every public method logs on entry and exit, catches
 * any exception, logs it and returns null, so callers must treat null as failure.
 */
package com.priretec.onepass.oms.bioserver;

import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.protocol.Extension;
import com.priretec.onepass.oms.asm.utility.Base64URLHelper;
import com.priretec.onepass.oms.asm.utility.ShowMemory;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * 바이오 서버용 crypto 유틸리티 클래스
 */
public class BioServerCrypto {
	private static final String TAG = "BioServerCrypto";

	/**
	 * RSA 암호화
	 *
	 * @param plainText 암호화할 데이터
	 * @return 암호화된 바이트 배열
	 */
	public static byte[] encryptWithRsa(byte[] plainText) {
		OnePassLogger.d(TAG, ShowMemory.decodeString(""), Extension.decodeMessage(""));

		try {
			// Only null is rejected here; an empty array still goes on to the RSA call, whereas
			// decryptWithRsa also rejects zero length.
			if (plainText == null) {
				OnePassLogger.w(TAG, ShowMemory.decodeString(""), Extension.decodeMessage(""));
				OnePassLogger.d(TAG, ShowMemory.decodeString(""), Extension.decodeMessage(""));
				return null;
			}

			// The key is rebuilt from its X.509 encoding on every call; a key that fails to parse
			// throws into the catch below, giving null.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(getPublicKeyBytes()));
			return OPCryptoHelper.encryptWithRSAKey(plainText, key);
		} catch (Exception e) {
			OnePassLogger.e(TAG, ShowMemory.decodeString(""), Extension.decodeMessage("") + e);
		}

		// Reached only after an exception, since both paths inside the try return.
		OnePassLogger.d(TAG, ShowMemory.decodeString(""), Extension.decodeMessage(""));
		return null;
	}

	/**
	 * RSA 복호화
	 *
	 * @param encryptedData 암호화된 데이터
	 * @return 복호화된 바이트 배열
	 */
	public static byte[] decryptWithRsa(byte[] encryptedData) {
		OnePassLogger.d(TAG, ShowMemory.decodeString(""), Extension.decodeMessage(""));

		try {
			// Null and zero-length input both return null before any key is decoded.
			if (encryptedData == null || encryptedData.length <= 0) {
				OnePassLogger.w(TAG, ShowMemory.decodeString(""), Extension.decodeMessage(""));
				OnePassLogger.d(TAG, ShowMemory.decodeString(""), Extension.decodeMessage(""));
				return null;
			}

			// Any exception from parsing the PKCS#8 key or from decryption is logged with its
			// message and cause, then null is returned.
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(getPrivateKeyBytes()));

			return OPCryptoHelper.decryptWithRSAKey(encryptedData, key);
		} catch (Exception e) {
			OnePassLogger.e(TAG, ShowMemory.decodeString(""), Extension.decodeMessage("") + e.getMessage());
			OnePassLogger.e(TAG, ShowMemory.decodeString(""), Extension.decodeMessage("") + e.getCause());
		}

		OnePassLogger.d(TAG, ShowMemory.decodeString(""), Extension.decodeMessage(""));
		return null;
	}

	/**
	 * 랜덤 바이트 배열 생성
	 *
	 * @param size 바이트 배열 크기
	 * @return 생성된 바이트 배열
	 */
	public static byte[] generateRandomBytes(int size) {
		OnePassLogger.i(TAG, ShowMemory.decodeString(""), Extension.decodeMessage("") + size);
		try {
			// A negative size throws NegativeArraySizeException here, which the catch turns into a
			// null return; a new SecureRandom is obtained on each call.
			byte[] randomBytes = new byte[size];
			SecureRandom.getInstance("").nextBytes(randomBytes);
			OnePassLogger.d(TAG, ShowMemory.decodeString(""), Extension.decodeMessage(""));
			return randomBytes;
		} catch (Exception e) {
			OnePassLogger.e(TAG, ShowMemory.decodeString(""), Extension.decodeMessage("") + e.getMessage());
			OnePassLogger.e(TAG, ShowMemory.decodeString(""), Extension.decodeMessage("") + e.getCause());
		}

		OnePassLogger.d(TAG, ShowMemory.decodeString(""), Extension.decodeMessage(""));
		return null;
	}

	/**
	 * WrapKey를 사용한 암호화
	 *
	 * @param key       WrapKey
	 * @param plainText 암호화할 데이터
	 * @return 암호화된 바이트 배열
	 */
	public static byte[] encryptWithWrapKey(byte[] key, byte[] plainText) {
		OnePassLogger.d(TAG, ShowMemory.decodeString(""), Extension.decodeMessage(""));

		try {
			// OPCryptoHelper takes the data first and the key second, the reverse of this method's
			// parameter order.
			return OPCryptoHelper.encryptWithWrapkey(plainText, key);
		} catch (Exception e) {
			OnePassLogger.e(TAG, ShowMemory.decodeString(""), Extension.decodeMessage("") + e.getMessage());
		}

		OnePassLogger.d(TAG, ShowMemory.decodeString(""), Extension.decodeMessage(""));
		return null;
	}

	/**
	 * WrapKey를 사용한 복호화
	 *
	 * @param key            WrapKey
	 * @param encryptedData 암호화된 데이터
	 * @return 복호화된 바이트 배열
	 */
	public static byte[] decryptWithWrapKey(byte[] key, byte[] encryptedData) {
		OnePassLogger.d(TAG, ShowMemory.decodeString(""), Extension.decodeMessage(""));

		try {
			// Arguments go in as data then key, reversed from this method's signature, mirroring
			// encryptWithWrapKey.
			return OPCryptoHelper.decryptWithWrapkey(encryptedData, key);
		} catch (Exception e) {
			OnePassLogger.e(TAG, ShowMemory.decodeString(""), Extension.decodeMessage("") + e.getMessage());
		}

		OnePassLogger.d(TAG, ShowMemory.decodeString(""), Extension.decodeMessage(""));
		return null;
	}

	/**
	 * Server Private Key 가져오기
	 *
	 * @return Server Private Key
	 */
	private static byte[] getPrivateKeyBytes() {
		// The decoded bytes must form a PKCS#8 encoding for decryptWithRsa to build its key from
		// them.
		return Base64URLHelper.decode("");
	}

	/**
	 * Server Public Key 가져오기
	 *
	 * @return Server Public Key
	 */
	private static byte[] getPublicKeyBytes() {
		// The decoded bytes must form an X.509 encoding for encryptWithRsa to build its key from
		// them.
		return Base64URLHelper.decode("");
	}
}
