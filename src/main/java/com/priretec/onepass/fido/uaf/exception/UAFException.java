package com.priretec.onepass.fido.uaf.exception;

/**
 * A FIDO UAF client error: the UAF/OnePass error code, an optional message and, for some Android
 * errors, extra details handed back to the caller.
 */
public class UAFException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;
    private String errorMessage;
    private String extraData;

    public UAFException(int errorCode) {
        this(errorCode, null);
    }

    public UAFException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String getMessage() {
        return errorMessage;
    }

    public void setMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setDetails(String extraData) {
        this.extraData = extraData;
    }
}
