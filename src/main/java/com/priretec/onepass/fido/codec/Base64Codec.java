/*
 * Base64 encoding and decoding over byte arrays and strings, steered by an options bit mask handed
 * to Base64Encoder and Base64Decoder. Encoding first works out the exact output size, allocates
 * the encoder's buffer, then runs one finishing pass over the input. Decoding allocates an
 * upper-bound buffer and trims the result to the bytes the decoder wrote. The string variants wrap
 * the byte methods with a charset conversion.
 */
package com.priretec.onepass.fido.codec;

import com.priretec.onepass.oms.asm.context.LocalFailCountContext;
import com.priretec.onepass.oms.asm.utility.ShowMemory;

import java.io.UnsupportedEncodingException;

class Base64Codec {

	public final static int OPTION_0 = 0;
	public final static int OPTION_16 = 16;
	public final static int OPTION_8 = 8;
	public final static int OPTION_2 = 2;
	public final static int OPTION_1 = 1;
	public final static int OPTION_4 = 4;

	private Base64Codec() {

	}

	public static byte[] encodeBytes(byte[] source, int options) {

		byte[] buffer = null;

		// source.length is read here, so a null source throws NullPointerException.
		buffer = encodeBytes(source, 0, source.length, options);

		return buffer;
	}

	public static byte[] encodeBytes(byte[] source, int offset, int length, int options) {

		byte[] encoded = null;
		Base64Encoder encoder = null;

		encoder = new Base64Encoder(options, null);

		// Exact output size: full 3-byte groups, the padded or partial tail, and line breaks per 57 input bytes
		int outputLength = length / 3 * 4;
		// Example: 10 input bytes give 3 full groups (12 characters); with padding the leftover
		// byte adds a whole 4-character group (16 total), without padding just 2 characters (14
		// total).
		if (encoder.doPadding) {
			if (length % 3 > 0) {
				outputLength += 4;
			}
		} else {
			switch (length % 3) {
				case 1:
					outputLength += 2;
					break;
				case 2:
					outputLength += 3;
					break;
			}
		}
		// One break is counted for every started 57-byte chunk, which encodes to 76 characters,
		// and it takes two bytes when newLine is set: 114 input bytes give 2 breaks, 115 give 3.
		if (encoder.breakLines && length > 0) {
			outputLength += ((length - 1) / 57 + 1) * (encoder.newLine ? 2 : 1);
		}
		encoder.buffer = new byte[outputLength];
		encoder.process(source, offset, length, true);

		// Runs only when assertions are enabled; it checks that the encoder filled exactly the
		// computed size.
		assert (encoder.outputLength == outputLength);

		encoded = encoder.buffer;

		return encoded;
	}

	public static byte[] decodeString(String str, int options) {

		byte[] buffer = null;

		// getBytes() uses the platform default charset.
		buffer = decodeBytes(str.getBytes(), options);

		return (buffer);
	}

	public static byte[] decodeBytes(byte[] source, int options) {

		return decodeBytes(source, 0, source.length, options);
	}

	public static byte[] decodeBytes(byte[] source, int offset, int length, int options) {

		byte[] decoded = null;
		Base64Decoder decoder = null;

		// length*3/4 bounds the decoded size; for example, 8 input bytes give a 6-byte buffer.
		// When fewer bytes are written, the result is trimmed below.
		decoder = new Base64Decoder(options, new byte[length * 3 / 4]);

		if (!decoder.process(source, offset, length, true)) {

			// A false result from the decoder becomes an IllegalArgumentException, and no partial
			// output is returned.
			throw new IllegalArgumentException(ShowMemory.decodeString(""));
		} else if (decoder.outputLength == decoder.buffer.length) {

			decoded = decoder.buffer;
		} else {

			// Copies only the written prefix, so the returned length equals the decoded byte
			// count.
			byte[] temp = new byte[decoder.outputLength];
			System.arraycopy(decoder.buffer, 0, temp, 0, decoder.outputLength);
			decoded = temp;
		}

		return (decoded);
	}

	public static String encodeBytesToString(byte[] source, int options) {

		String encodedString = null;

		try {
			// The charset name is whatever LocalFailCountContext.decodeString returns; an
			// unsupported name is treated as impossible and rethrown as AssertionError.
			encodedString = new String(encodeBytes(source, options), LocalFailCountContext.decodeString(""));
		} catch (UnsupportedEncodingException uue) {

			throw new AssertionError(uue);
		}

		return encodedString;
	}

	public static String encodeBytesToString(byte[] source, int offset, int length, int options) {

		String encodedString = null;

		try {
			encodedString = new String(encodeBytes(source, offset, length, options), LocalFailCountContext.decodeString(""));
		} catch (UnsupportedEncodingException uue) {

			throw new AssertionError(uue);
		}

		return encodedString;
	}
}
