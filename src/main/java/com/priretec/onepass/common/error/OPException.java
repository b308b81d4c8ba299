/*
 * Checked exception that carries an integer result code with its message; the code is 0 unless a
 * constructor or setCode supplies one, and toString joins the code and the message into one line.
 */
package com.priretec.onepass.common.error;

import com.priretec.onepass.common.context.struct.AcceptedAaidInfo;

public class OPException extends Exception {

	private static final long serialVersionUID = 1L;

	public OPException()
    {
        super();
        this.code = 0;
    }
    public OPException(String message)
    {
        super(message);
        this.code = 0;
    }

    public OPException(int code, String message) {
        super(message);
        this.code = code;
    }

    private int code;
    public int getCode() {
        return code;
    }
    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        // A null message is appended as the text null by StringBuilder.
        StringBuilder ret = new StringBuilder(AcceptedAaidInfo.decode(""));
        ret.append(code).append(AcceptedAaidInfo.decode(""));
        ret.append(super.getMessage()).append(AcceptedAaidInfo.decode(""));
        return  ret.toString();
    }
}
