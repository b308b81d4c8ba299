/*
 * Authenticate command: an ASMRequest plus AuthenticateIn arguments. The constructor sets the
 * request type, and Gson runs that constructor while parsing, so the type is present unless the
 * JSON overrides it. Serialization includes inherited fields as well as args.
 */
package com.priretec.onepass.oms.asm.command;

import com.priretec.onepass.fido.client.asm.protocol.AuthenticateIn;
import app.util.GeneralUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;

public class AuthenticateRequest extends ASMRequest {
    private AuthenticateIn args;

    /**
     * Deserializes into this subtype, so args is filled along with the inherited request fields. A
     * syntax error is rethrown as a plain Exception.
     */
    public static AuthenticateRequest parse(String json) throws Exception {
        Gson gson = GeneralUtils.createGson();
        AuthenticateRequest result = null;
        try {
            result = gson.fromJson(json, AuthenticateRequest.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(OMSFingerPrintDesign.decodeString(""));
        }
        return result;
    }

    public AuthenticateIn getArgs() {
        return args;
    }

    public void setArgs(AuthenticateIn args) {
        this.args = args;
    }

    public AuthenticateRequest() {
        this.setRequestType("");
    }

    @Override
    public String toPrettyJson() {
        // Gson serializes the fields of the class and all its superclasses, so the output holds
        // requestType, asmVersion, authenticatorIndex, exts and args.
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
        return RegisterIn.decodeString("") + super.toString() + OMSFingerPrintDesign.decodeString("") +
                args + RegisterIn.decodeString("");
    }
}
