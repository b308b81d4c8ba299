/*
 * Validates one held value at a time: the caller stores it with setObj, then calls check methods.
 * A failed check throws InvalidException with a code: 208010 for null, 208008 for empty, 208011
 * for length, and 208012 for format or equality. Most checks act only on a String, or a Short for
 * emptiness, and let other types pass.
 */
package com.priretec.onepass.fido.uaf.util;

import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.metadata.StatusReport;
import com.priretec.onepass.struct.InfoNotice;

/**
 * Class that is used to validate objects.
 */
public class ObjectCheck {
	private String className;
	private Object obj;

	public ObjectCheck(String className_) {
		className = className_;
		// Starts null, so checkNotNull fails until setObj is called.
		obj = null;
	}

	/**
	 * Checks to make sure obj is not null.
	 * 
	 * @throws InvalidException
	 */
	public void checkNotNull() throws InvalidException {
		if (obj == null) {
			throw new InvalidException(208010, InfoNotice.decodeXorString(""));
		}
	}

	/**
	 * Checks to make sure there is at least one element in a string
	 * 
	 * @throws InvalidException
	 */
	public void checkNotEmpty() throws InvalidException {
		if (obj instanceof String) {
			String str = (String) obj;
			if (str.isEmpty()) {
				throw new InvalidException(208008, StatusReport.decodeString(""));
			}
		} else if (obj instanceof Short) {
			short value = (Short) obj;
			if (value == 0) {
				throw new InvalidException(208008, InfoNotice.decodeXorString(""));
			}
		}
	}
	
	//Check obj Max Length
	public void checkMaxLength(int maxLength) throws InvalidException {
		// Counts bytes in the platform default charset, not characters, so under UTF-8 a single é
		// counts as 2.
		if ((obj instanceof String) && ((String) obj).getBytes().length > maxLength) {
			throw new InvalidException(208011, InfoNotice.decodeXorString(""));
		}
	}
	
	//Check obj Min Length
	public void checkMinLength(int minLength) throws InvalidException {
		if ((obj instanceof String) && ((String) obj).getBytes().length < minLength) {
			throw new InvalidException(208011, StatusReport.decodeString(""));
		}
	}
	
	public void checkEquals(String value) throws InvalidException {
		// A null value with a String obj never matches, so it throws.
		if ((obj instanceof String) && !obj.equals(value)) {
			throw new InvalidException(208012, StatusReport.decodeString(""));
		}
	}

	public void checkPrefix() throws InvalidException {
		// A String shorter than five characters makes substring throw
		// StringIndexOutOfBoundsException instead of InvalidException.
		if ((obj instanceof String) && !((String) obj).substring(0, 5).equals("")) {
			throw new InvalidException(208012, InfoNotice.decodeXorString(""));
		}
	}
	
	public void checkSplitFormat(String splitKey) throws InvalidException {
		// Works on the argument, not on obj. It needs exactly two parts, the first 4 bytes long;
		// split drops trailing empty parts, so a key ending in the separator has one part and
		// fails.
		String[] split = splitKey.split(InfoNotice.decodeXorString(""));
		if (split == null || !(split.length == 2)) {
			throw new InvalidException(208012, StatusReport.decodeString(""));
		}

		if (split.length == 2) {
			if (!(split[0].getBytes().length == 4)) {
				throw new InvalidException(208012, InfoNotice.decodeXorString(""));
			}
		}

		if (!(split[0].getBytes().length == 4)) {
			throw new InvalidException(208012, StatusReport.decodeString(""));
		}
	}
	
	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public String getClassName() {
		return className;
	}

	public static String xorDecode(String value) {
		final char key0 = 50;
		final char key1 = 25;
		char[] retVal = new char[value.length()];
		// Walks back from the last character, XORing with key1 and key0 in turn, so a position's
		// key depends on its distance from the end; applying it twice returns the input.
		for (int i = value.length() - 1; i >= 0; i--) {
			retVal[i] = (char) (value.charAt(i) ^ key1);
			if (--i < 0)
				break;
			retVal[i] = (char) (value.charAt(i) ^ key0);
		}
		return new String(retVal);
	}

	// Hidden-string holder: the text stays hidden, so it is returned as given.
	public static String decode(String value) {
		return value;
	}
}
