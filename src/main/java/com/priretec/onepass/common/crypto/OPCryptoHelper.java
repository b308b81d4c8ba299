/*
 * Offers static crypto entry points: key derivation and hashing go through a lazily chosen
 * implementation, while RSA and AES wrap-key encryption call the platform Cipher API directly. The
 * implementation is picked once, from the OPCryptoManager flag, and cached in a static field. The
 * AES calls build their IV with deriveIv, which XORs a Base64-decoded built-in value with a hex
 * digest string. Each failure is logged and rethrown as an OPException with its own numeric code.
 */
package com.priretec.onepass.common.crypto;

import android.util.Base64;

import com.priretec.onepass.common.crypto.ks.KSException;
import com.priretec.onepass.common.crypto.ks.KSHsm;
import com.priretec.onepass.common.crypto.ks.KSPkcs5;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;

import java.math.BigInteger;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Interface object for CMVP algorithm
 *
 */
public class OPCryptoHelper extends OPCryptoHelperImpl {

	/**
	 * Cached implementation, set by the first successful getInstance call and never reset, so
	 * later changes to the CMVP flag do not switch it.
	 */
	private static OPCryptoHelperImpl instance;
	private static final String EMPTY = "";

	// CMVP 사용 시 구현 클래스를 이름으로 로드하고, 아니면 이 클래스를 사용
	private static OPCryptoHelperImpl getInstance() throws OPException {
		// A failed creation leaves the field null, so the next call tries again.
		if (instance == null) {
			try {
				if (OPCryptoManager.isEnableCMVP()) {
					instance = (OPCryptoHelperImpl)Class.forName(OPUIDesign.decodeString(EMPTY)).getConstructor().newInstance();
				} else {
					instance = new OPCryptoHelper();
				}
			} catch (Exception e) {
				// Any reflection or construction error surfaces as code 206058, including a loaded
				// class that is not an OPCryptoHelperImpl.
				throw new OPException(206058, e.toString());
			}
		}
		return instance;
	}

	public static byte[] pbkdf2(byte[] password, byte[] salt) throws OPException {
		// The static entry fixes 1024 iterations and a 32-byte output before delegating to the
		// chosen implementation.
		return getInstance().pbkdf2(password, salt, 1024, 32);
	}

	@Override
	public byte[] pbkdf2(byte[] password, byte[] salt, int iterCount, int keySize) throws OPException {
		try {
			return (new KSPkcs5()).PBKDF2(password, salt, 1024, 32);
		} catch (KSException e) {
			OnePassLogger.e(EMPTY, KSHsm.decryptString(EMPTY),
					OPUIDesign.decodeString(EMPTY) + e);
			throw new OPException(206200, e.toString());
		}
	}

	// 내장 값을 Base64 디코딩한 뒤 해시 hex 문자열과 XOR 하여 IV 생성
	private static byte[] deriveIv() {
		// The IV length equals the byte length of the decoded string, because xorBytes keeps the
		// input's length and only cycles the hex string as a pad.
		String padding = sha256Hex(OPUIDesign.decodeString(EMPTY));
		byte[] decodedData = Base64.decode(KSHsm.decryptString(EMPTY).getBytes(), Base64.DEFAULT);
		String inputStr = new String(decodedData);

		byte[] result = xorBytes(inputStr, padding);

		return result;
	}

	private static byte[] xorBytes(String input, String paddingStr) {
		byte[] inData = input.getBytes();
		byte[] paddingData = paddingStr.getBytes();

		for(int i=0; i<inData.length; i++) {
			// The pad index wraps with modulo, so a 4-byte input against a 2-byte pad uses pad
			// bytes 0, 1, 0, 1.
			inData[i] = (byte) (inData[i] ^ paddingData[i%paddingData.length]);
		}

		return inData;
	}

	private static String sha256Hex(String data) {
		try {
			MessageDigest md = MessageDigest.getInstance(KSHsm.decryptString(EMPTY));
			byte[] hash = md.digest(data.getBytes());
			// Signum 1 reads the digest as unsigned, so a leading byte above 0x7F does not give a
			// negative number; toString(16) then drops leading zeros.
			BigInteger bigInt = new BigInteger(1, hash);
			String hex = bigInt.toString(16);
			while (hex.length() < 32) {
				hex = EMPTY + hex;
			}
			return hex;
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Errors from cipher lookup, init or doFinal are logged and rethrown as OPException code
	 * 206074 with the cause's message.
	 */
	public static byte[]  decryptWithRSAKey(byte[] desBuf, Key key) throws OPException {
		OnePassLogger.d(EMPTY, OPUIDesign.decodeString(EMPTY), KSHsm.decryptString(EMPTY));

		byte[] plainBuf = null;

		try {
			Cipher pCipher = Cipher.getInstance(OPUIDesign.decodeString(EMPTY));
			pCipher.init(Cipher.DECRYPT_MODE, key);
			plainBuf = pCipher.doFinal(desBuf);
		}
		catch(Exception e)
		{
			OnePassLogger.e(EMPTY, KSHsm.decryptString(EMPTY),
					OPUIDesign.decodeString(EMPTY) + e);
			OnePassLogger.d(EMPTY, KSHsm.decryptString(EMPTY),
					OPUIDesign.decodeString(EMPTY));
			throw new OPException(206074, e.getMessage());
		}
		return plainBuf;
	}

	/**
	 * A null key is rejected before any cipher work. Otherwise the whole array becomes an AES key
	 * and the IV comes from deriveIv, the same path encryptWithWrapkey uses. Cipher failures map
	 * to code 206093.
	 */
	public static byte[] decryptWithWrapkey(byte[] desBuf, byte[] wrapKey) throws OPException {
		if(wrapKey == null) {
			OnePassLogger.e(EMPTY,
					KSHsm.decryptString(EMPTY),
					OPUIDesign.decodeString(EMPTY));
			throw new OPException(KSHsm.decryptString(EMPTY));
		}

		SecretKeySpec keySpec = new SecretKeySpec(wrapKey, 0, wrapKey.length, "AES");

		byte[] iv = deriveIv();
		IvParameterSpec ivParamSpec = new IvParameterSpec(iv);

		byte[] plainText = null;
		try {
			Cipher oCipher = Cipher.getInstance(OPUIDesign.decodeString(EMPTY));
			oCipher.init(Cipher.DECRYPT_MODE, keySpec, ivParamSpec);
			OnePassLogger.d(EMPTY,
					KSHsm.decryptString(EMPTY), OPUIDesign.decodeString(EMPTY));
			plainText = oCipher.doFinal(desBuf);
		} catch (Exception e) {
			OnePassLogger.e(EMPTY,
					KSHsm.decryptString(EMPTY),
					OPUIDesign.decodeString(EMPTY) + e);
			throw new OPException(206093, e.getMessage());
		}
		return plainText;
	}

	/**
	 * Cipher failures are logged and rethrown as code 206075.
	 */
	public static byte[] encryptWithRSAKey(byte[] puBuf, Key key) throws OPException {
		OnePassLogger.d(EMPTY, KSHsm.decryptString(EMPTY), OPUIDesign.decodeString(EMPTY));

		byte[] desBuf=null;
		try
		{
			// A null or empty input returns null instead of throwing, so callers must check the
			// result.
			if(puBuf==null || puBuf.length <= 0)
			{
				OnePassLogger.w(EMPTY, KSHsm.decryptString(EMPTY), OPUIDesign.decodeString(EMPTY));
				OnePassLogger.d(EMPTY, KSHsm.decryptString(EMPTY), OPUIDesign.decodeString(EMPTY));
				return null;
			}

			Cipher pCipher = Cipher.getInstance(KSHsm.decryptString(EMPTY));
			pCipher.init(Cipher.ENCRYPT_MODE, key);
			desBuf = pCipher.doFinal(puBuf);
		}
		catch(Exception e)
		{
			OnePassLogger.e(EMPTY, OPUIDesign.decodeString(EMPTY),
					KSHsm.decryptString(EMPTY) + e);
			OnePassLogger.d(EMPTY, OPUIDesign.decodeString(EMPTY), KSHsm.decryptString(EMPTY));
			throw new OPException(206075, e.getMessage());
		}
		return desBuf;
	}

	/**
	 * Mirrors decryptWithWrapkey with the same null-key check, AES key spec and deriveIv IV, so
	 * both directions build their IV the same way. Failures map to code 206094.
	 */
	public static byte[] encryptWithWrapkey(byte[] puBuf, byte[] wrapKey) throws OPException {
		if(wrapKey == null) {
			OnePassLogger.e(EMPTY,
					KSHsm.decryptString(EMPTY),
					OPUIDesign.decodeString(EMPTY));
			throw new OPException(KSHsm.decryptString(EMPTY));
		}

		SecretKeySpec keySpec = new SecretKeySpec(wrapKey, 0, wrapKey.length, "AES");

		byte[] iv = deriveIv();
		IvParameterSpec ivParamSpec = new IvParameterSpec(iv);

		byte[] desInfo = null;
		try {
			Cipher oCipher = Cipher.getInstance(OPUIDesign.decodeString(EMPTY));
			oCipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParamSpec);
			OnePassLogger.d(EMPTY,
					KSHsm.decryptString(EMPTY), OPUIDesign.decodeString(EMPTY));
			desInfo = oCipher.doFinal(puBuf);
		} catch (Exception e) {
			OnePassLogger.e(EMPTY,
					KSHsm.decryptString(EMPTY),
					OPUIDesign.decodeString(EMPTY) + e);
			throw new OPException(206094, e.getMessage());
		}
		return desInfo;
	}

	public static  byte[]  hashWithSHA256(byte[] puBuf) throws OPException {
		// Routes through getInstance, so the CMVP implementation supplies the digest when it is
		// loaded.
		return getInstance().sha256(puBuf);
	}

	@Override
	public byte[] sha256(byte[] puBuf) throws OPException {
		byte[] hash;
		try {
			MessageDigest digest = MessageDigest.getInstance(EMPTY);
			digest.update(puBuf);
			hash = digest.digest();

		} catch (NoSuchAlgorithmException e) {
			OnePassLogger.e(EMPTY, KSHsm.decryptString(EMPTY), OPUIDesign.decodeString(EMPTY) +  e.toString());
			// Only a missing algorithm is caught; it is logged and rethrown as an OPException
			// carrying the exception's message.
			throw new OPException(e.getMessage());
		}

		return hash;
	}
}
