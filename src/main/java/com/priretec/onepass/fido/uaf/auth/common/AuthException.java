/*
 * Checked exception that carries a numeric status code and its own message text. getMessage
 * returns that text in place of Throwable's message, and toString joins the code and the message
 * between decoded separator strings.
 */
package com.priretec.onepass.fido.uaf.auth.common;

import com.priretec.onepass.fido.uaf.exception.ErrorCode;
import com.priretec.onepass.fido.uaf.util.TLVHelper;

public class AuthException extends Exception {
	private static final long serialVersionUID = 1L;
	private int code;
	private String message;

	public AuthException()
	{
		code = 0;
		message = "";
	}
    
    public int getCode() {
	    return code;
    }
    
    public void setCode(int code) {
	    this.code = code;
    }
    
    public void setMessage(String message) {
	    this.message = message;
    }
    
	/**
	 * Only the code is set here, so the message field stays null and getMessage returns null.
	 */
	public AuthException(int errorCode)
	{
		code = errorCode;
	}
	
	public AuthException(String message)
	{
		code = 0;
		this.message = message;
	}
	
    @Override
    public String getMessage() {
        return message;
    }
    
    @Override
    public String toString() 
    {
    	return TLVHelper.xorDecode("") + code + ErrorCode.decodeString("") + message + TLVHelper.xorDecode("");
    }
}
