/*
 * Encodes and decodes standard Base64 with '=' padding, using a 64-character alphabet to encode
 * and a 128-entry reverse table to decode. Both decode overloads size the output from the trailing
 * padding. They then convert every full 4-character group except the last in a loop, and handle
 * the last group according to its padding case.
 */
package com.priretec.onepass.common.crypto.ks;

/**
 * Base64 인코딩/디코딩
 *
 */
public class KSBase64
{
	private static final byte[] ALPHABET = {
		'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
		'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
		'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
		'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
		'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', '+', '/'
	};

	/**
	 * Indexed by ASCII code. Characters outside the alphabet keep the default 0, so they decode
	 * the same as 'A' without error, and codes of 128 or more throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final byte[] DECODE_TABLE = new byte[128];

	static
	{
		for(int i = 'A'; i <= 'Z'; i++)
			DECODE_TABLE[i] = (byte) (i - 'A');
		for(int i = 'a'; i <= 'z'; i++)
			DECODE_TABLE[i] = (byte) (i - 'a' + 26);
		for(int i = '0'; i <= '9'; i++)
			DECODE_TABLE[i] = (byte) (i - '0' + 52);

		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;
	}

	public static byte[] decode(byte[] data)
	{
		byte[] decodedData;
		// Input must be padded to a multiple of four, hold no line breaks and be at least two
		// bytes long. Two '=' leave one byte in the last group and one '=' leaves two, so "TWE="
		// gives (4/4-1)*3+2 = 2 bytes and "TQ==" gives 1.
		if (data[data.length - 2] == '='){
			decodedData = new byte[((data.length / 4 - 1) * 3) + 1];
		} else if (data[data.length - 1] == '=') {
			decodedData = new byte[((data.length / 4 - 1) * 3) + 2];
		} else {
			decodedData = new byte[(data.length / 4) * 3];
		}

		// Stops before the last group, which the padding-specific branches below decode.
		for (int i = 0, j = 0; i < data.length - 4; i += 4, j += 3)
		{
			byte b1 = KSBase64.DECODE_TABLE[data[i]];
			byte b2 = KSBase64.DECODE_TABLE[data[i + 1]];
			byte b3 = KSBase64.DECODE_TABLE[data[i + 2]];
			byte b4 = KSBase64.DECODE_TABLE[data[i + 3]];

			// Each table value is 0..63, so b2>>4 takes its top two bits; the byte casts keep only
			// the low eight bits of the shifted values, such as b2<<4 and b3<<6.
			decodedData[j] = (byte) ((b1 << 2) | (b2 >> 4));
			decodedData[j + 1] = (byte) ((b2 << 4) | (b3 >> 2));
			decodedData[j + 2] = (byte) ((b3 << 6) | b4);
		}

		if (data[data.length - 2] == '=')
		{
			byte b1 = KSBase64.DECODE_TABLE[data[data.length - 4]];
			byte b2 = KSBase64.DECODE_TABLE[data[data.length - 3]];

			decodedData[decodedData.length - 1] = (byte) ((b1 << 2) | (b2 >> 4));
		}
		else if (data[data.length - 1] == '=')
		{
			byte b1 = KSBase64.DECODE_TABLE[data[data.length - 4]];
			byte b2 = KSBase64.DECODE_TABLE[data[data.length - 3]];
			byte b3 = KSBase64.DECODE_TABLE[data[data.length - 2]];

			decodedData[decodedData.length - 2] = (byte) ((b1 << 2) | (b2 >> 4));
			decodedData[decodedData.length - 1] = (byte) ((b2 << 4) | (b3 >> 2));
		}
		else
		{
			byte b1 = KSBase64.DECODE_TABLE[data[data.length - 4]];
			byte b2 = KSBase64.DECODE_TABLE[data[data.length - 3]];
			byte b3 = KSBase64.DECODE_TABLE[data[data.length - 2]];
			byte b4 = KSBase64.DECODE_TABLE[data[data.length - 1]];

			decodedData[decodedData.length - 3] = (byte) ((b1 << 2) | (b2 >> 4));
			decodedData[decodedData.length - 2] = (byte) ((b2 << 4) | (b3 >> 2));
			decodedData[decodedData.length - 1] = (byte) ((b3 << 6) | b4);
		}

		return decodedData;
	}

	/**
	 * Same algorithm as the byte[] overload, reading chars instead, with the same padding, length
	 * and range preconditions.
	 */
	public static byte[] decode(String data)
	{
		byte[] decodedData;
		if (data.charAt(data.length() - 2) == '='){
			decodedData = new byte[((data.length() / 4 - 1) * 3) + 1];
		} else if (data.charAt(data.length() - 1) == '=') {
			decodedData = new byte[((data.length() / 4 - 1) * 3) + 2];
		} else {
			decodedData = new byte[(data.length() / 4) * 3];
		}

		for (int i = 0, j = 0; i < data.length() - 4; i += 4, j += 3)
		{
			byte b1 = KSBase64.DECODE_TABLE[data.charAt(i)];
			byte b2 = KSBase64.DECODE_TABLE[data.charAt(i + 1)];
			byte b3 = KSBase64.DECODE_TABLE[data.charAt(i + 2)];
			byte b4 = KSBase64.DECODE_TABLE[data.charAt(i + 3)];

			decodedData[j] = (byte) ((b1 << 2) | (b2 >> 4));
			decodedData[j + 1] = (byte) ((b2 << 4) | (b3 >> 2));
			decodedData[j + 2] = (byte) ((b3 << 6) | b4);
		}

		if (data.charAt(data.length() - 2) == '=')
		{
			byte b1 = KSBase64.DECODE_TABLE[data.charAt(data.length() - 4)];
			byte b2 = KSBase64.DECODE_TABLE[data.charAt(data.length() - 3)];

			decodedData[decodedData.length - 1] = (byte) ((b1 << 2) | (b2 >> 4));
		}
		else if (data.charAt(data.length() - 1) == '=')
		{
			byte b1 = KSBase64.DECODE_TABLE[data.charAt(data.length() - 4)];
			byte b2 = KSBase64.DECODE_TABLE[data.charAt(data.length() - 3)];
			byte b3 = KSBase64.DECODE_TABLE[data.charAt(data.length() - 2)];

			decodedData[decodedData.length - 2] = (byte) ((b1 << 2) | (b2 >> 4));
			decodedData[decodedData.length - 1] = (byte) ((b2 << 4) | (b3 >> 2));
		}
		else
		{
			byte b1 = KSBase64.DECODE_TABLE[data.charAt(data.length() - 4)];
			byte b2 = KSBase64.DECODE_TABLE[data.charAt(data.length() - 3)];
			byte b3 = KSBase64.DECODE_TABLE[data.charAt(data.length() - 2)];
			byte b4 = KSBase64.DECODE_TABLE[data.charAt(data.length() - 1)];

			decodedData[decodedData.length - 3] = (byte) ((b1 << 2) | (b2 >> 4));
			decodedData[decodedData.length - 2] = (byte) ((b2 << 4) | (b3 >> 2));
			decodedData[decodedData.length - 1] = (byte) ((b3 << 6) | b4);
		}

		return decodedData;
	}

	public static byte[] encode(byte[] data)
	{
		int gIdx = 0;

		byte[] encodedData;
		// Output length rounds up to whole 4-character groups. For example, 5 bytes give remain 2
		// and (5/3+1)*4 = 8 characters: one full group from the loop and one padded final group.
		int remain = data.length % 3;
		if (remain == 0)
		{
			encodedData = new byte[(data.length * 4) / 3];
		}
		else
		{
			encodedData = new byte[((data.length / 3) + 1) * 4];
		}

		for (int i = 0; i < data.length - remain; i += 3)
		{
			// Masking with 0xff turns signed bytes into 0..255, so the unsigned shifts do not pull
			// in sign bits.
			int b1 = data[i] & 0xff;
			int b2 = data[i + 1] & 0xff;
			int b3 = data[i + 2] & 0xff;

			encodedData[gIdx++] = KSBase64.ALPHABET[((b1 >>> 2) & 0x3f)];
			encodedData[gIdx++] = KSBase64.ALPHABET[(((b1 << 4) | (b2 >>> 4)) & 0x3f)];
			encodedData[gIdx++] = KSBase64.ALPHABET[(((b2 << 2) | (b3 >>> 6)) & 0x3f)];
			encodedData[gIdx++] = KSBase64.ALPHABET[(b3 & 0x3f)];
		}

		// Remain 0 needs no tail. One leftover byte gives two characters plus "==", and two give
		// three characters plus "=". Empty input yields an empty array.
		switch (remain)
		{
		case 1:
			int b1 = data[data.length - 1] & 0xff;
			encodedData[encodedData.length - 4] = KSBase64.ALPHABET[((b1 >>> 2) & 0x3f)];
			// The lone byte's low two bits move to the top of the second 6-bit value, and the rest
			// of that value is zero.
			encodedData[encodedData.length - 3] = KSBase64.ALPHABET[((b1 << 4) & 0x3f)];
			encodedData[encodedData.length - 2] = '=';
			encodedData[encodedData.length - 1] = '=';
			break;
		case 2:
			b1 = data[data.length - 2] & 0xff;
			int b2 = data[data.length - 1] & 0xff;
			encodedData[encodedData.length - 4] = KSBase64.ALPHABET[((b1 >>> 2) & 0x3f)];
			encodedData[encodedData.length - 3] = KSBase64.ALPHABET[(((b1 << 4) | (b2 >>> 4)) & 0x3f)];
			encodedData[encodedData.length - 2] = KSBase64.ALPHABET[((b2 << 2) & 0x3f)];
			encodedData[encodedData.length - 1] = '=';
			break;
		}

		return encodedData;
	}
}
