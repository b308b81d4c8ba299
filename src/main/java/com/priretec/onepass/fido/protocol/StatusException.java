/*
 * Checked exception whose error code and message live in its own fields, not in Throwable's detail
 * message. getMessage returns that field, and the setters let both change after construction.
 */
package com.priretec.onepass.fido.protocol;

import com.priretec.onepass.fido.common.ProtocolConstants;
import com.priretec.onepass.oms.asm.command.GetRegistrationsOut;

/**
 * Exception carrying an error code and a message.
 */
public class StatusException extends Exception {
	private static final long serialVersionUID = 1L;

	private int errorCode;
	/**
	 * Holds the message in place of Throwable's; the int-only constructor leaves it null, so
	 * getMessage returns null and toString prints the text null.
	 */
	private String message;
	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public StatusException()
	{
		super();
		errorCode = 0;
		message = "";
	}
	public StatusException(int _errorCode)
	{
		errorCode = _errorCode;
	}
	public StatusException(String _message)
	{
		errorCode = 0;
		message = _message;
	}
	public StatusException(int _errorCode,String _message)
	{
		errorCode = _errorCode;
		message = _message;

	}
	@Override
	public String getMessage()
	{
		return message;
	}
	@Override
	public String toString()
	{
		// Joins decodeString results around the error code and the message.
		return ProtocolConstants.xorDecode("") + errorCode + GetRegistrationsOut.decodeString("") + message + ProtocolConstants.xorDecode("");
	}
}
