/*
 * Null-tolerant comparisons and debug string builders. Most of the equality methods treat two
 * nulls as equal and one null as unequal before comparing values. The others format the current
 * time or a 2D byte array.
 */
package com.priretec.onepass.fido.uaf.util;

import com.priretec.onepass.fido.uaf.application.UAFDefine;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class FIDODebug {

	/**
	 * Public and mutable; nothing in this class reads it.
	 */
	public static boolean Debug = true;

	public static boolean isEqualIgnoreCase(Object obj1, Object obj2) {
		boolean ret = false;

		if (obj1 == null && obj2 == null) {
			ret = true;
		} else if (obj1 != null && obj2 != null) {
			// Compares toString forms, so an Integer 5 and the String "5" count as equal.
			ret = obj1.toString().equalsIgnoreCase(obj2.toString());
		}
		return ret;
	}

	public static boolean areBytesEqual(Byte bs1, Byte bs2) {
		if (bs1 == null) {
			return bs2 == null;
		} else {
			return bs1.equals(bs2);
		}
	}

	public static boolean areByteArraysEqual(byte[] bs1, byte[] bs2) {
		return Arrays.equals(bs1, bs2);
	}

	public static boolean areByteArrays2DEqual(byte[][] bs1, byte[][] bs2) {
		if (bs1 == null) {
			return bs2 == null;
		} else {
			for (int i = 0; i < bs1.length; i++) {
				// Arrays.equals also treats two null rows as equal.
				if (!Arrays.equals(bs1[i], bs2[i])) {
					return false;
				}

			}
		}
		return true;
	}

	public static boolean areIntegersEqual(Integer int1, Integer int2) {
		if (int1 == null) {
			return int2 == null;
		} else {
			return int1.equals(int2);
		}
	}

	public static boolean areObjectArraysEqual(Object[] objArr1, Object[] objArr2) {
		if (objArr1 == null) {
			return objArr2 == null;
		} else {
			// Compares rendered text, so {1} and {"1"} both render as [1] and count as equal.
			return Arrays.toString(objArr1).equals(Arrays.toString(objArr2));
		}
	}

	public static boolean areShortsEqual(Short o1, Short o2) {
		if (o1 == null) {
			return o2 == null;
		} else {
			return o1.equals(o2);
		}
	}

	public static boolean areStringsEqual(String str1, String str2) {
		if (str1 == null) {
			return str2 == null;
		} else {
			return str1.equals(str2);
		}
	}

	public static String currentDateString() {
		Calendar calendar = Calendar.getInstance();
		Date now = calendar.getTime();
		// A new formatter is made on each call, so no SimpleDateFormat instance is shared between
		// threads.
		SimpleDateFormat df = new SimpleDateFormat(ObjectCheck.xorDecode(""));
		return df.format(now);
	}

	public static String byteArraysToString(byte[][] byteArr) {
		StringBuffer sb = new StringBuffer();
		if (byteArr != null) {
			sb.append(UAFDefine.decodeXorString(""));
			for (int i = 0; i < byteArr.length; i++) {
				sb.append(Arrays.toString(byteArr[i]));
				// The separator follows every row, including the last one.
				sb.append(ObjectCheck.xorDecode(""));
			}
			sb.append(UAFDefine.decodeXorString(""));
		} else {
			// A null array gives the four-letter text null, not a null reference.
			return "null";
		}
		return sb.toString();
	}
}
