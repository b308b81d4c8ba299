/*
 * Checked error type for this package; the int constructor uses the decimal code as its message.
 */
package com.priretec.onepass.common.crypto.ks;

public class KSException extends Exception {
    private static final long serialVersionUID = 1;

    public KSException(String msg) {
        super(msg);
    }

    public KSException(int code) {
        super(Integer.toString(code));
    }

    public KSException() {
    }
}
