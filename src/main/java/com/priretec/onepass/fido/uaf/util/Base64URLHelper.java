/*
 * Wraps android.util.Base64 for URL-safe Base64: encoding passes 11, meaning URL_SAFE, NO_WRAP and
 * NO_PADDING together, while decoding passes URL_SAFE alone.
 */
package com.priretec.onepass.fido.uaf.util;

import android.util.Base64;

public class Base64URLHelper {
	public static String encodeUrlToString(byte[] input) {
		return Base64.encodeToString(input, 11);
	}

	public static byte[] encodeUrlBytes(byte[] input) {
		return Base64.encode(input, 11);
	}

	public static byte[] decodeUrlBytes(byte[] input) {
		return Base64.decode(input, 8);
	}
	
	public static byte[] decodeUrlString(String str)
	{
		return Base64.decode(str, 8);
	}

}
