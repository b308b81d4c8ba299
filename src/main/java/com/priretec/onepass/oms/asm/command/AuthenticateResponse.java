/*
 * Authenticate response: ASMResponse plus an AuthenticateOut payload in responseData. parse reads
 * all of these fields from JSON through Gson, and toJson or toPrettyJson write them back,
 * including the inherited status code and extensions.
 */
package com.priretec.onepass.oms.asm.command;

import app.util.GeneralUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.setup.AsmSetup;
import com.priretec.onepass.oms.asm.storage.KeyMaterial;

public class AuthenticateResponse extends ASMResponse {
    private AuthenticateOut responseData;

    /**
     * Only JsonSyntaxException is translated into a plain Exception. A missing responseData in the
     * JSON leaves the field null.
     */
    public static AuthenticateResponse parse(String json) throws Exception {
        Gson gson = GeneralUtils.createGson();
        AuthenticateResponse result = null;
        try {
            result = gson.fromJson(json, AuthenticateResponse.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(AsmSetup.decodeString(""));
        }
        return result;
    }

    public AuthenticateOut getResponseData() {
        return responseData;
    }

    public void setResponseData(AuthenticateOut responseData) {
        this.responseData = responseData;
    }

    @Override
    public String toJson() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    @Override
    public String toPrettyJson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return KeyMaterial.decodeString("") + super.toString() + AsmSetup.decodeString("") +
                responseData + KeyMaterial.decodeString("");
    }
}
