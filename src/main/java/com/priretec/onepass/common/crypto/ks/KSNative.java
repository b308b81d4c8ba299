/*
 * Bridges Java to a native library for Diffie-Hellman key agreement, EME encryption, PKCS#1
 * signing and verification, and PBE decoding. The library is loaded once, during class
 * initialization, and every native method depends on that load succeeding. pkcs1Verify wraps the
 * native verify call: it picks an algorithm code from the signer certificate and turns negative
 * results into exceptions.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.context.struct.CertInfo;
import com.priretec.onepass.common.util.OPByteUtils;

public class KSNative {
	static {
		// Runs on first use of the class; if loading fails, class initialization fails and no
		// native method can be called.
		System.loadLibrary(CertInfo.a(""));
	}

	public static native int nativeGetDHPubKey(byte[] PubKey);

	public static native int nativeGetDHK(byte[] PubKey, byte[] secret);

	public static native int nativeEmeEncrypt(byte[] seedkey, byte[] pszConcatResult, int nConcatResultLen, byte[] pOut, int out);

	public static native int nativePkcs1Sign(byte[] secretinfo, byte[] message, int messageLength, byte[] out, int outlen, int algorithm);

	public static native int nativePkcs1SignWithHash(byte[] secretinfo, byte[] message, int messageLength, byte[] out, int outlen, int algorithm);

	public static native int nativePkcs1SignOther(byte[] secretinfo, byte[] message, int messageLength, byte[] out, int outlen, int algorithm);

	public static native int nativePkcs1SignOtherWithHash(byte[] secretinfo, byte[] message, int messageLength, byte[] out, int outlen, int algorithm);

	public static native int nativePkcs1Verify(byte[] message, int messageLength, byte[] certificate, int certificateLength, byte[] signature, int signatureLength, int algorithm);

	public static native int nativePbeDecode(byte[] pInEncData, byte[] pInPassword, int nPasswordLen, byte[] pCertBackup, int nLen);

	public static int pkcs1Verify(byte[] nonce, byte[] signature, byte[] signerCertificate) throws Exception {
		KSX509 x509 = new KSX509Util(signerCertificate);
		// Defaults to 0 and becomes 8 or 9 only when the parsed certificate's signature algorithm
		// name matches a compared value.
		int algorithm = 0;
		if (x509.signatureAlgorithm.equals(""))
			algorithm = 8;
		else if (x509.signatureAlgorithm.equals(""))
			algorithm = 9;

		int ret = nativePkcs1Verify(nonce, nonce.length, signerCertificate, signerCertificate.length, signature, signature.length, algorithm);
		KSLogger.trace(CertInfo.a("") + ret);
		// Negative native results are errors; zero and positive codes go back to the caller
		// unchanged.
		if (ret < 0) {
			throw new Exception(OPByteUtils.a(""));
		}
		return ret;
	}
}
