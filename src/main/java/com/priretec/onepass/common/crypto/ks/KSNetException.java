/*
 * Checked exception with an optional message; the int constructor stores the code as decimal text,
 * so code 5 gives the message "5".
 */
package com.priretec.onepass.common.crypto.ks;

public class KSNetException extends Exception {
	private static final long serialVersionUID = 1L;

	public KSNetException() {
		super();
	}

	public KSNetException(String detailMessage) {
		super(detailMessage);
	}

	public KSNetException(int errorCode) {
		super(Integer.toString(errorCode));
	}
}
