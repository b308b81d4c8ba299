/*
 * Holds a nonce and a server public key, parsed from JSON by the shared Gson instance. A Gson
 * syntax error is rethrown as a plain Exception with the same message. The key is kept as
 * Base64URL text, and getServerPukToByte decodes it.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;
import com.priretec.onepass.fido.uaf.util.Base64URLHelper;
import com.google.gson.JsonSyntaxException;

public class InfoSecureChannelContext implements CommonContext {
    private String nonce;
    private String serverPuk;

    public InfoSecureChannelContext() {
    }

    public static InfoSecureChannelContext fromJSON(String json) throws Exception {
        try {
            InfoSecureChannelContext context = OPGson.gson.fromJson(json, InfoSecureChannelContext.class);
            return context;
        } catch (JsonSyntaxException e) {
            throw new Exception(e.getMessage());
        }
    }

    public String getNonce() {
        return this.nonce;
    }

    public String getServerPuk() {
        return this.serverPuk;
    }

    /**
     * Any exception raised while decoding yields null instead of being passed on.
     */
    public byte[] getServerPukToByte() {
        try {
            return Base64URLHelper.decodeUrlString(this.serverPuk);
        } catch (Exception e) {
            return null;
        }
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setServerPuk(String serverPuk) {
        this.serverPuk = serverPuk;
    }
}
