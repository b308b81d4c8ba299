/*
 * Carries a command name, a certificate and signed data as strings. It serializes them to JSON, to
 * a JSON tree or to Base64URL of the JSON text. All three fields start null and are filled only
 * through setters.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;
import com.priretec.onepass.fido.uaf.util.Base64URLHelper;

public class ExtensionContext implements CommonContext {
    private String certificate;
    private String command;
    private String signedData;

    public ExtensionContext() {
    }

    public String getCertificate() {
        return this.certificate;
    }

    public String getCommand() {
        return this.command;
    }

    public Object getObject() {
        return OPGson.gson.toJsonTree(this);
    }

    public String getSignedData() {
        return this.signedData;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    public String toJSON() {
        return OPGson.gson.toJson(this);
    }

    /**
     * The JSON text becomes bytes in the platform default charset before Base64URL encoding.
     */
    public String toJSONB64() {
        return Base64URLHelper.encodeUrlToString(this.toJSON().getBytes());
    }
}
