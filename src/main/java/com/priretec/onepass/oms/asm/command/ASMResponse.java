/*
 * JSON model for an ASM response carrying an integer status code and extensions. Subclasses add
 * their own responseData. parse converts from JSON through Gson, and toJson or toPrettyJson
 * convert back.
 */
package com.priretec.onepass.oms.asm.command;

import com.priretec.onepass.fido.uaf.protocol.Extension;
import app.util.GeneralUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.sign.RegistrationPacket;

import java.util.Arrays;

/* ASM 응답 Command */
public class ASMResponse {

    private Extension[] exts;
    /**
     * Primitive int, so JSON without statusCode parses as 0, and toJson always writes the field.
     */
    private int statusCode;

    /**
     * A JsonSyntaxException becomes a new Exception without the original cause. Any other
     * exception propagates.
     */
    public static ASMResponse parse(String json) throws Exception {
        Gson gson = GeneralUtils.createGson();
        ASMResponse result = null;
        try {
            result = gson.fromJson(json, ASMResponse.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(GetInfoOut.decode(""));
        }
        return result;
    }

    public Extension[] getExts() {
        return exts;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setExts(Extension[] exts) {
        this.exts = exts;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String toJson() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    public String toPrettyJson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    public ASMResponse() {
    }

    @Override
    public String toString() {
        return RegistrationPacket.decode("") + statusCode + GetInfoOut.decode("") +
                Arrays.toString(exts) + RegistrationPacket.decode("");
    }
}
