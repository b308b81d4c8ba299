/*
 * Holds an OpenSettingsResponse built by fromBytes. parse is the only way to construct one, and a
 * StatusException from fromBytes becomes a FidoAuthException with the same code and message.
 */
package com.priretec.onepass.oms.protocol.tlv;

import com.priretec.onepass.fido.core.error.FidoAuthException;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.oms.sign.OpenSettingsResponse;

/**
 * The authenticator's OpenSettings command response (OpenSettingsResponse) and its status code.
 */
public class OpenSettingsResult {
    private final OpenSettingsResponse response;

    private OpenSettingsResult(OpenSettingsResponse response) {
        this.response = response;
    }

    public static OpenSettingsResult parse(byte[] data) throws FidoAuthException {
        try {
            return new OpenSettingsResult(OpenSettingsResponse.fromBytes(data));
        } catch (StatusException e) {
            throw new FidoAuthException(e.getErrorCode(), e.getMessage());
        }
    }

    /**
     * Passes on getCode's value unchanged.
     */
    public Short getStatusCode() {
        return response.getCode();
    }
}
