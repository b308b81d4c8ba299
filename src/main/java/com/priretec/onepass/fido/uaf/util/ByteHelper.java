/*
 * Byte-array helpers that render bytes as hex, copy arrays or ranges, and join arrays. concatAll
 * folds its arguments through concatBytes, which falls back on copyBytes when one side is null, so
 * every non-null result is a fresh array.
 */
package com.priretec.onepass.fido.uaf.util;

import com.priretec.onepass.DiscoveryProcessor;

public class ByteHelper {
	public static String toHexString(byte[] raw) {
		// Null or empty input returns null, not an empty string.
		if (raw != null && raw.length > 0) {
			final String[] HEX = {"0", "1", "2", "3", "4", "5", DiscoveryProcessor.decodeString(""),
					DiscoveryProcessor.decodeString(""), "8", DiscoveryProcessor.decodeString(""),
					DiscoveryProcessor.decodeString(""), DiscoveryProcessor.decodeString(""),
					DiscoveryProcessor.decodeString(""), DiscoveryProcessor.decodeString(""),
					DiscoveryProcessor.decodeString(""), DiscoveryProcessor.decodeString("")};
			StringBuffer hex = new StringBuffer(2 * raw.length);
			// Each byte gives two entries, high nibble first, so 0x25 gives HEX[2] then HEX[5].
			// The final & 0x0F keeps a sign-extended negative byte such as 0xF0 at index 15.
			for (int i = 0; i < raw.length; i++)
				hex.append(HEX[(byte) (byte) ((byte) (raw[i] & 0xF0) >>> 4) & 0x0F]).append(
						HEX[(byte) (raw[i] & 0x0F)]);
			return new String(hex);
		}
		return null;
	}

	public static byte[] copyBytes(byte[] src) {
		if (src == null) {
			return null;
		}

		int srcSize = src.length;
		byte[] retArr = new byte[srcSize];
		System.arraycopy(src, 0, retArr, 0, srcSize);
		return retArr;
	}

	public static byte[] copyRange(byte[] src, int begIdx, int len) {
		if (src == null) {
			return null;
		}

		// A range past the end returns null instead of throwing: 4 bytes from index 3 of a 6-byte
		// array needs 7.
		if (src.length < (begIdx + len)) {
			return null;
		}

		byte[] retArr = new byte[len];
		System.arraycopy(src, begIdx, retArr, 0, len);
		return retArr;
	}

	public static byte[] emptyBytes(long l) {
		// The argument is ignored; every call returns a new zero-length array.
		return new byte[] {};
	}

	public static byte[] concatAll(byte[]... bytesArr) {
		if (bytesArr == null) {
			return null;
		} else if (bytesArr.length == 1) {
			// A lone argument is still copied, so the result never aliases it.
			byte[] single = new byte[bytesArr[0].length];
			System.arraycopy(bytesArr[0], 0, single, 0, single.length);
			return single;
		}

		// With no arguments this throws ArrayIndexOutOfBoundsException; later null elements are
		// skipped by concatBytes.
		byte[] resultBytes = new byte[bytesArr[0].length];
		System.arraycopy(bytesArr[0], 0, resultBytes, 0, resultBytes.length);

		for (int i = 1; i < bytesArr.length; i++) {
			resultBytes = concatBytes(resultBytes, bytesArr[i]);
		}

		return resultBytes;
	}

	public static byte[] concatBytes(byte[] bytes1, byte[] bytes2) {
		byte[] resultBytes;

		if ((bytes1 == null) && (bytes2 == null)) {
			return null;
		} else if (bytes1 == null) {
			return copyBytes(bytes2);
		} else if (bytes2 == null) {
			return copyBytes(bytes1);
		}

		resultBytes = new byte[bytes1.length + bytes2.length];
		System.arraycopy(bytes1, 0, resultBytes, 0, bytes1.length);
		System.arraycopy(bytes2, 0, resultBytes, bytes1.length, bytes2.length);

		return resultBytes;
	}
}
