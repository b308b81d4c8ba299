/*
 * Parses a JSON description of the client app and device into string fields, keeping the source
 * text so toString returns it. Both constructors read the same kinds of values. Every key but
 * "api" is required, and a missing one turns the JSONException into an unchecked RuntimeException,
 * so no partly filled object is returned.
 */
package com.eltenor.jaltatix.suite.result.info;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientInfo {
    private String clientInfo;
    private String id;
    private String name;
    private String version;
    private String model;
    private String sdk;
    private String osVer;
    private String ssaid;
    private String os;

    public ClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
        try {
            JSONObject obj = new JSONObject(clientInfo);
            this.id = obj.getString("app");
            this.name = obj.getString("appName");
            this.version = obj.getString("appVer");
            this.model = obj.getString("model");
            try {
                // "api" is optional. When it is absent, sdk becomes the empty string rather than
                // null.
                this.sdk = obj.getString("api");
            }catch (JSONException e){
                this.sdk = "";
            }
            this.osVer = obj.getString("osVer");
            this.ssaid = obj.getString("deviceID");
        }catch (JSONException e){
            // Wraps the failure unchecked, so callers need no throws clause but must expect a
            // RuntimeException on bad or incomplete input.
            throw new RuntimeException(e);
        }
    }

    public ClientInfo(JSONObject jobj) {
        // toString returns this serialized form of the object rather than any text it was built
        // from.
        this.clientInfo = jobj.toString();
        try {
            this.id = jobj.getString("app");
            this.name = jobj.getString("appName");
            this.version = jobj.getString("appVer");
            this.model = jobj.getString("model");
            try {
                this.sdk = jobj.getString("api");
            }catch (JSONException e){
                this.sdk = "";
            }
            this.osVer = jobj.getString("osVer");
            this.ssaid = jobj.getString("deviceId");
        }catch (JSONException e){
            // Same unchecked wrapping as the String constructor, covering any required key that is
            // missing.
            throw new RuntimeException(e);
        }
    }

    public String getId() {
        return this.id;
    }

    public String getModel() {
        return this.model;
    }

    public String getName() {
        return this.name;
    }

    public String getOsVer() {
        return this.osVer;
    }

    public String getSdk() {
        return this.sdk;
    }

    public String getSsaid() {
        return this.ssaid;
    }

    public String getVersion() {
        return this.version;
    }

    @Override
    public String toString(){
        return this.clientInfo;
    }
}
