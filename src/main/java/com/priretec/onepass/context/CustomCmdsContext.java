/*
 * Collects command objects into a JSON array and serializes the wrapper, either as JSON or as
 * Base64URL of the JSON text. Each object is converted to a JSON tree when it is added, so changes
 * made to it afterwards do not appear in the output.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;
import com.priretec.onepass.fido.uaf.util.Base64URLHelper;
import com.google.gson.JsonArray;

public class CustomCmdsContext implements CommonContext {
    private JsonArray customCmds;

    public CustomCmdsContext() {
        this.customCmds = null;
        this.customCmds = new JsonArray();
    }

    public void addCommand(Object context) {
        if(context != null) {
            this.customCmds.add(OPGson.gson.toJsonTree(context));
        }
    }

    public JsonArray getCustomCmds() {
        return this.customCmds;
    }

    public void setCustomCmds(JsonArray customCmds) {
        this.customCmds = customCmds;
    }

    public String toJSON() {
        return OPGson.gson.toJson(this);
    }

    /**
     * The JSON text becomes bytes in the platform default charset before encoding.
     */
    public String toJSONB64() {
        return Base64URLHelper.encodeUrlToString(this.toJSON().getBytes());
    }
}
