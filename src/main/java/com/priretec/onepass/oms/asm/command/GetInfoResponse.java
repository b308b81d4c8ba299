/*
 * Get-info response: ASMResponse plus a GetInfoOut payload. parse fills the status code, the
 * extensions and the nested authenticator list in a single Gson pass, and toJson or toPrettyJson
 * serialize all of them together.
 */
package com.priretec.onepass.oms.asm.command;

import app.util.GeneralUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.context.LocalFailCountContext;
import com.priretec.onepass.oms.model.TokenColumns;

public class GetInfoResponse extends ASMResponse {
    private GetInfoOut responseData;

    /**
     * A JsonSyntaxException becomes a plain Exception without the cause. Other exceptions
     * propagate.
     */
    public static GetInfoResponse parse(String json) throws Exception {
        Gson gson = GeneralUtils.createGson();
        GetInfoResponse result = null;
        try {
            result = gson.fromJson(json, GetInfoResponse.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(TokenColumns.decode(""));
        }
        return result;
    }

    public GetInfoOut getResponseData() {
        return responseData;
    }

    public void setResponseData(GetInfoOut responseData) {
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
        // Embeds super.toString(), so the status code and extensions appear alongside the payload.
        return LocalFailCountContext.decodeString("") + super.toString() + TokenColumns.decode("") +
                responseData + LocalFailCountContext.decodeString("");
    }
}
