/*
 * Deregister response that adds no fields, so its JSON carries only the status code and extensions
 * inherited from ASMResponse. parse returns the result typed as DeregisterResponse.
 */
package com.priretec.onepass.oms.asm.command;

import app.util.GeneralUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SpassDesign;
import com.priretec.onepass.oms.asm.storage.TokenTable;

public class DeregisterResponse extends ASMResponse {

    /**
     * A JsonSyntaxException is replaced by a plain Exception without the cause.
     */
    public static DeregisterResponse parse(String json) throws Exception {
        Gson gson = GeneralUtils.createGson();
        DeregisterResponse result = null;
        try {
            result = gson.fromJson(json, DeregisterResponse.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(TokenTable.decodeString(""));
        }
        return result;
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
        return TokenTable.decodeString("") + super.toString() + SpassDesign.decodeString("");
    }
}
