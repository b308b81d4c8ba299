/*
 * Fixed-option shortcuts over Base64Codec: decoding always uses OPTION_0 and encoding always uses
 * OPTION_2, in both byte and string forms.
 */
package com.priretec.onepass.fido.codec;

public class Base64Simple {

	public static byte[] decodeStringOption0(String s) {

		return Base64Codec.decodeString(s, Base64Codec.OPTION_0);
	}

	public static byte[] encodeOption2(byte[] bytes) {

		return Base64Codec.encodeBytes(bytes, Base64Codec.OPTION_2);
	}

	public static String encodeBytesToStringOption2(byte[] bytes) {

		return Base64Codec.encodeBytesToString(bytes, Base64Codec.OPTION_2);
	}

	public static byte[] decodeBytesOption0(byte[] bytes) {

		return Base64Codec.decodeBytes(bytes, Base64Codec.OPTION_0);
	}
}
