/*
 * Wraps a DeregisterCmdResp that has been parsed. decode is the only way to build one, so every
 * instance holds a response that parsed without a StatusException. A parse failure becomes a
 * FidoAuthException with the same code and message.
 */
package com.priretec.onepass.oms.protocol.tlv;

import com.priretec.onepass.fido.core.error.FidoAuthException;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.oms.sign.DeregisterCmdResp;

/**
 * The authenticator's Deregister command response (DeregisterCmdResp) and its status code.
 */
public class DeregisterResponseTlv {
    private final DeregisterCmdResp response;

    private DeregisterResponseTlv(DeregisterCmdResp response) {
        this.response = response;
    }

    public static DeregisterResponseTlv decode(byte[] data) throws FidoAuthException {
        try {
            return new DeregisterResponseTlv(DeregisterCmdResp.parse(data));
        } catch (StatusException e) {
            throw new FidoAuthException(e.getErrorCode(), e.getMessage());
        }
    }

    /**
     * Passes on getResultCode's value unchanged.
     */
    public Short getStatusCode() {
        return response.getResultCode();
    }
}
