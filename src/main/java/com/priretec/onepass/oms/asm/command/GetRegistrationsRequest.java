/*
 * Defines an ASMRequest whose constructor fixes the request type; fromJson, toJson, toPrettyJson
 * and toString only convert the inherited state.
 */
package com.priretec.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.support.GetRegistrationsLabels;

import util.BundleHelper;

public class GetRegistrationsRequest
        extends ASMRequest
{

    /**
     * Because Gson uses this constructor while parsing, a parsed instance has this request type
     * unless its JSON sets another.
     */
    public GetRegistrationsRequest() { setRequestType(""); }

    /**
     * Malformed JSON is rethrown as a plain Exception with a looked-up message; null or empty
     * input returns null.
     */
    public static GetRegistrationsRequest fromJson(String json) throws Exception {
        Gson gson = BundleHelper.getGson();
        GetRegistrationsRequest getRegRequest = null;

        try {

            getRegRequest = gson.fromJson(json, GetRegistrationsRequest.class);
        } catch(JsonSyntaxException ex) {
            throw new Exception(GetRegistrationsOut.decode(""));
        }

        return getRegRequest;
    }

    @Override
    public String toPrettyJson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.setPrettyPrinting().create();

        return gson.toJson(this);
    }

    @Override
    public String toJson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        return gson.toJson(this);
    }

    @Override
    public String toString() {
        // The inherited toString is placed between two looked-up labels.
        return new StringBuilder().insert(0, GetRegistrationsLabels.decode(""))
                .append(super.toString()).append(GetRegistrationsOut.decode("")).toString();
    }
}
