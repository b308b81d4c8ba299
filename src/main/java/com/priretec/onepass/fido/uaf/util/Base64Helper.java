/*
 * Static wrappers over a Base64 class that encode bytes to Base64 text or bytes and decode text or
 * bytes back, each passing fixed flags.
 */
package com.priretec.onepass.fido.uaf.util;

public class Base64Helper {
	public static byte[] decodeString(String str) {
		return Base64.decode(str, 0);
	}

	public static String encodeToString(byte[] input) {
		return Base64.encodeToString(input, 2);
	}

	public static byte[] encodeBytes(byte[] input) {
		return Base64.encode(input, 2);
	}

	public static byte[] decodeBytes(byte[] input) {
		return Base64.decode(input, 0);
	}
}
