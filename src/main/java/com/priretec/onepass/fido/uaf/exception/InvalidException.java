package com.priretec.onepass.fido.uaf.exception;

/**
 * A UAF protocol object failed to parse or validate. The code says which check failed.
 */
public class InvalidException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public InvalidException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
