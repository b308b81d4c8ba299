/*
 * Null-aware equality helpers for boxed numbers, strings, byte arrays and object arrays, plus text
 * helpers for a current timestamp and a readable dump of a byte-array matrix. Each equality method
 * treats two nulls as equal and a single null as unequal.
 */
package com.priretec.onepass.fido.codec;

import com.priretec.onepass.fido.client.asm.protocol.AuthenticateIn;
import com.priretec.onepass.oms.asm.command.RegisterIn;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class ValueComparator {

	public static boolean enabled = true;
	
	/**
	 * Compares the toString texts ignoring case, so Integer 10 and the string "10" match, as do
	 * "ABC" and "abc".
	 */
	public static boolean equalsAsText(Object obj1, Object obj2) {
		
		String content1 = null;
		String content2 = null;
		
		if (obj1 == null && obj2 == null) {
			return true;
		}
		else if(obj1 == null || obj2 == null) {
			
			return false;
		}
		
		content1 = obj1.toString();
		content2 = obj2.toString();
		
		return content1.equalsIgnoreCase(content2);
	}
	
	public static boolean equalsByteObjects (Byte Object1, Byte Object2) {

		if (Object1 == null) {

			return (Object2 == null);
		} else {

			return Object1.equals(Object2);
		}
	}

	public static boolean equalsBytes (byte[] array1, byte[] array2) {

		return Arrays.equals(array1, array2);
	}

	/**
	 * Lengths must match, then rows are compared with equalsBytes, so a null row equals only a
	 * null row.
	 */
	public static boolean equalsByteArrays(byte[][] matrix1, byte[][] matrix2) {

		if (matrix1 == null) {

			return (matrix2 == null);
		} else {

			if (matrix2 == null || matrix1.length != matrix2.length) {

				return false;
			}

			for (int i = 0; i < matrix1.length; i++) {

				if (!equalsBytes(matrix1[i], matrix2[i])) {

					return false;
				}
			}

			return true;
		}
	}

	public static boolean equalsIntegerObjects (Integer Object1, Integer Object2) {

		if (Object1 == null) {

			return (Object2 == null);
		} else {

			return Object1.equals(Object2);
		}
	}

	public static boolean equalsObjectArrays (Object[] values1, Object[] values2) {

		if (values1 == null) {

			return (values2 == null);
		} else {

			// Elements are compared through their string forms, so Integer 1 and "1" compare
			// equal; a null values2 prints as "null" and never matches a non-null values1.
			String stringValue1 = Arrays.toString(values1);
			String stringValue2 = Arrays.toString(values2);

			return stringValue1.equals(stringValue2);
		}
	}

	public static boolean equalsShortObjects (Short Object1, Short Object2) {

		if (Object1 == null) {

			return (Object2 == null);
		} else {

			return Object1.equals(Object2);
		}
	}

	public static boolean equalsStrings (String str1, String str2) {

		if (str1 == null) {

			return (str2 == null);
		} else {

			return str1.equals(str2);
		}
	}

	public static String currentTimestamp() {

		String timeStamp = "";
		Date date = null;
		SimpleDateFormat formatter = null;
		Calendar cal = null;

		cal = Calendar.getInstance();
		date = cal.getTime();
		// The pattern is whatever RegisterIn.decodeString returns. A new formatter is built on
		// each call and uses the default locale and time zone.
		formatter = new SimpleDateFormat(RegisterIn.decodeString(""));
		timeStamp = formatter.format(date);

		return timeStamp;
	}

	public static String describeByteArrays(byte[][] traceValues) {

		StringBuffer ret = new StringBuffer();

		// For non-null input, each row's Arrays.toString text is followed by a decodeString
		// result, and the whole list sits between two more; null input yields a single
		// decodeString result.
		if (traceValues != null) {

			ret.append(RegisterIn.decodeString(""));
			for (int i = 0; i < traceValues.length; i++) {

				ret.append(Arrays.toString(traceValues[i]));
				ret.append(AuthenticateIn.decodeString(""));
			}
			ret.append(RegisterIn.decodeString(""));
		} else {

			ret.append(AuthenticateIn.decodeString(""));
		}

		return ret.toString();
	}
}
