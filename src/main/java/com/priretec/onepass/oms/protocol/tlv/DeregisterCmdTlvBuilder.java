/*
 * Gathers the Deregister fields into one DeregisterCmd through the setters, then encode serialises
 * it. A StatusException from the serialiser is rethrown as a FidoAuthException with the same code
 * and message.
 */
package com.priretec.onepass.oms.protocol.tlv;

import com.priretec.onepass.fido.core.error.FidoAuthException;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.oms.sign.DeregisterCmd;

/**
 * Builds the authenticator's Deregister command TLV (DeregisterCmd): authenticator index, app ID,
 * key ID and key-handle access token.
 */
public class DeregisterCmdTlvBuilder {
    private final DeregisterCmd command = new DeregisterCmd();

    /**
     * The fields are passed on under DeregisterCmd's own names: the index through setStatus, the
     * key ID through setKeyHandle and the access token through setExtra.
     */
    public void setAuthenticatorIndex(Byte index) {
        command.setStatus(index);
    }

    public void setAppId(byte[] appId) {
        command.setAppId(appId);
    }

    public void setKeyId(byte[] keyId) {
        command.setKeyHandle(keyId);
    }

    public void setKHAccessToken(byte[] token) {
        command.setExtra(token);
    }

    public byte[] encode() throws FidoAuthException {
        try {
            return command.toBytes();
        } catch (StatusException e) {
            throw new FidoAuthException(e.getErrorCode(), e.getMessage());
        }
    }
}
