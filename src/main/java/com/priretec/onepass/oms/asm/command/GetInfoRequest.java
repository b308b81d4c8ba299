/*
 * Builds an ASMRequest that adds no fields: the constructor sets the request type, fromJson parses
 * with BundleHelper's Gson, and the JSON and string forms wrap the inherited state.
 */
package com.priretec.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.base.strings.RequestLabels;
import com.priretec.onepass.oms.base.text.GetInfoLabels;

import util.BundleHelper;

public class GetInfoRequest extends ASMRequest {


    /**
     * Gson runs this no-argument constructor inside fromJson as well, so the type set here stays
     * unless the parsed JSON replaces it.
     */
    public GetInfoRequest() {
        setRequestType("");
    }

    public static GetInfoRequest fromJson(String json) throws Exception {
        Gson gson = BundleHelper.getGson();
        GetInfoRequest getInfoRequest = null;

        try {

            getInfoRequest = gson.fromJson(json, GetInfoRequest.class);
        } catch(JsonSyntaxException ex) {

            throw new Exception(RequestLabels.decode(""));
        }

        return getInfoRequest;
    }

    @Override
    public String toPrettyJson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.setPrettyPrinting().create();

        return gson.toJson(this);
    }

    /**
     * Gson serializes superclass fields too, so the output carries the inherited request data.
     */
    @Override
    public String toJson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return new StringBuilder().insert(0, GetInfoLabels.decode("")).append(super.toString())
                .append(RequestLabels.decode("")).toString();
    }
}
