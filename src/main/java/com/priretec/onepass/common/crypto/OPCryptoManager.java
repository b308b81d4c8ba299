/*
 * Holds a process-wide CMVP flag that OPCryptoHelper reads only when it first creates its
 * implementation.
 */
package com.priretec.onepass.common.crypto;

/**
 * CMVP 설정을 위한 관리자
 *
 */
public class OPCryptoManager {
	private static boolean cmvpEnabled;

	public static void enableCMVP(boolean enable) {
		OPCryptoManager.cmvpEnabled = enable;
	}

	public static boolean isEnableCMVP() {
		return OPCryptoManager.cmvpEnabled;
	}
}
