/*
 * Extends ASMRequest with no behavior beyond a request type set in the constructor, plus JSON and
 * string conversion of the inherited fields.
 */
package com.priretec.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.context.SPassAdditionalDataContext;
import com.priretec.onepass.oms.base.text.SettingsLabels;

import util.BundleHelper;

public class OpenSettingsRequest extends ASMRequest {

    public OpenSettingsRequest() {
        setRequestType("");
    }

    /**
     * Gson builds the object through the no-argument constructor, then overwrites the members
     * present in the JSON; a JsonSyntaxException becomes a plain Exception with a looked-up
     * message.
     */
    public static OpenSettingsRequest fromJson(String json) throws Exception {
        Gson gson = BundleHelper.getGson();
        OpenSettingsRequest openSettings = null;

        try {

            openSettings = gson.fromJson(json, OpenSettingsRequest.class);
        } catch(JsonSyntaxException ex) {

            throw new Exception(SPassAdditionalDataContext.decode(""));
        }

        return openSettings;
    }

    @Override
    public String toPrettyJson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.setPrettyPrinting().create();

        return gson.toJson(this);
    }

    @Override
    public String toJson() {
        // A fresh default Gson is built on each call, so null inherited fields are omitted from
        // the compact output.
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return new StringBuilder().insert(0, SettingsLabels.decode(""))
                .append(super.toString()).append(SPassAdditionalDataContext.decode("")).toString();
    }
}
