/*
 * Turns a boxed authenticator index into an OpenSettingsRequest and returns that request's 9-byte
 * encoding.
 */
package com.priretec.onepass.oms.protocol.tlv;

import com.priretec.onepass.fido.core.error.FidoAuthException;
import com.priretec.onepass.oms.core.sign.OpenSettingsRequest;

/**
 * Builds the authenticator's OpenSettings command (OpenSettingsRequest) for an authenticator
 * index.
 */
public class OpenSettingsCmdTlv {
    private final OpenSettingsRequest request = new OpenSettingsRequest();

    public void setAuthIndex(Byte index) {
        // A null index becomes 0 here, so it never fails on unboxing.
        request.setAuthenticatorIndex(index == null ? 0 : index);
    }

    public byte[] toBytes() throws FidoAuthException {
        return request.toBytes();
    }
}
