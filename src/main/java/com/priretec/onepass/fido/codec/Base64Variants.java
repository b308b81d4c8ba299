/*
 * Fixed-option shortcuts over Base64Codec. Decoding uses OPTION_8, and encoding combines OPTION_2,
 * OPTION_8 and OPTION_1.
 */
package com.priretec.onepass.fido.codec;

public class Base64Variants {
	
	public static byte[] decodeBytesOption8(byte[] bytes) {
		return Base64Codec.decodeBytes(bytes, Base64Codec.OPTION_8);
	}

	public static byte[] decodeStringOption8(String s) {
		return Base64Codec.decodeString(s, Base64Codec.OPTION_8);
	}

	public static String encodeBytesToStringOption11(byte[] bytes) {
		// 2 | 8 | 1 equals 11, the suffix in this method's name and in encodeOption11.
		return Base64Codec.encodeBytesToString(bytes, Base64Codec.OPTION_2 | Base64Codec.OPTION_8 | Base64Codec.OPTION_1);
	}

	public static byte[] encodeOption11(byte[] bytes) {
		return Base64Codec.encodeBytes(bytes, Base64Codec.OPTION_2 | Base64Codec.OPTION_8 | Base64Codec.OPTION_1);		
	}

}
