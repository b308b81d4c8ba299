/*
 * Static-only wrapper: encode returns GetInfoCommand.createRequest's bytes unchanged, and the
 * private constructor stops instances from being made.
 */
package com.priretec.onepass.oms.protocol.tlv;

import com.priretec.onepass.fido.core.error.FidoAuthException;
import com.priretec.onepass.oms.sign.GetInfoCommand;

/**
 * Builds the authenticator's GetInfo command (GetInfoCommand).
 */
public final class GetInfoCommandEncoder {

    private GetInfoCommandEncoder() {
    }

    public static byte[] encode() throws FidoAuthException {
        return GetInfoCommand.createRequest();
    }
}
