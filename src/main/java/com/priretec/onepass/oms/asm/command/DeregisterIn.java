/*
 * Arguments of a deregistration: an app ID and a key ID, both strings. The class stands on its own
 * rather than extending ASMRequest, and is embedded as the args of DeregisterRequest.
 */
package com.priretec.onepass.oms.asm.command;

import com.priretec.onepass.fido.client.asm.protocol.AuthenticateIn;
import app.util.GeneralUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SPassError;

public class DeregisterIn {

    private String appID;
    private String keyID;

    /**
     * A JsonSyntaxException is replaced by a plain Exception without the cause. Fields absent from
     * the JSON stay null.
     */
    public static DeregisterIn parse(String json) throws Exception {
        Gson gson = GeneralUtils.createGson();
        DeregisterIn result = null;
        try {
            result = gson.fromJson(json, DeregisterIn.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(SPassError.decode(""));
        }
        return result;
    }

    public String getKeyID() {
        return keyID;
    }

    public void setKeyID(String keyID) {
        this.keyID = keyID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String toPrettyJson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    public String toJson() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    public String getAppID() {
        return appID;
    }

    @Override
    public String toString() {
        return AuthenticateIn.decodeString("") + appID + SPassError.decode("") +
                keyID + AuthenticateIn.decodeString("");
    }
}
