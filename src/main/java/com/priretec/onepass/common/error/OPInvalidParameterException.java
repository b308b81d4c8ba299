package com.priretec.onepass.common.error;

/**
 * A request parameter is missing or invalid (thrown by the params builders).
 */
public class OPInvalidParameterException extends OPException {

    private static final long serialVersionUID = 1L;

    public OPInvalidParameterException(String message) {
        super(message);
    }
}
