package com.priretec.onepass.fido.core.error;

import com.priretec.onepass.fido.protocol.StatusException;

/**
 * A failure of the authenticator's own crypto (hash, wrap key, token), reported like the ASM's
 * other status errors.
 */
public class FidoAuthException extends StatusException {

    private static final long serialVersionUID = 1L;

    public FidoAuthException(String message) {
        super(message);
    }

    public FidoAuthException(int errorCode, String message) {
        super(errorCode, message);
    }
}
