/*
 * Deregister command: an ASMRequest plus DeregisterIn arguments. The constructor fixes the request
 * type through setRequestType. Gson uses that constructor on parse, so the preset type and the 1.0
 * version from ASMRequest survive unless the JSON replaces them.
 */
package com.priretec.onepass.oms.asm.command;

import com.priretec.onepass.fido.client.asm.protocol.AuthenticateIn;
import app.util.GeneralUtils;

import com.priretec.onepass.fido.common.ProtocolConstants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class DeregisterRequest extends ASMRequest {
    private DeregisterIn args;

    /**
     * Parses into this subtype so the nested args object is read as DeregisterIn. A syntax error
     * is rethrown as a plain Exception.
     */
    public static DeregisterRequest parse(String json) throws Exception {
        Gson gson = GeneralUtils.createGson();
        DeregisterRequest result = null;
        try {
            result = gson.fromJson(json, DeregisterRequest.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(AuthenticateIn.decodeString(""));
        }
        return result;
    }

    public DeregisterIn getArgs() {
        return args;
    }

    public void setArgs(DeregisterIn args) {
        this.args = args;
    }

    public DeregisterRequest() {
        this.setRequestType("");
    }

    @Override
    public String toPrettyJson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    @Override
    public String toJson() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return ProtocolConstants.xorDecode("") + super.toString() + AuthenticateIn.decodeString("") +
                args + ProtocolConstants.xorDecode("");
    }
}
