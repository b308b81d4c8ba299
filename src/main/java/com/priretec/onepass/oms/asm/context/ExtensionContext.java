/*
 * Holds the certificate, command, single and list signatures and multi-sign results for an
 * extension, and turns them into JSON with the shared OPGson instance. Setters fill the fields one
 * at a time. getObject, toJSON and toJSONB64 each serialize the field values present at the moment
 * of the call, so every field must be set before any of them is called.
 */
package com.priretec.onepass.oms.asm.context;

import com.priretec.onepass.common.context.data.ResponseMultiSignDataContext;
import com.priretec.onepass.common.util.OPGson;
import com.priretec.onepass.oms.asm.utility.Base64URLHelper;

public class ExtensionContext {
    private String certificate;
    private String command;
    private ResponseMultiSignDataContext[] multiSignedData;
    private String signedData;
    private String[] signedDataList;

    public String getCertificate() {
        return certificate;
    }

    public String getCommand() {
        return command;
    }

    public ResponseMultiSignDataContext[] getMultiSignedData() {
        return multiSignedData;
    }

    /**
     * Returns Gson's tree form rather than a string, typed as Object, so a caller can nest it
     * inside a larger structure before serializing.
     */
    public Object getObject() {
        return OPGson.gson.toJsonTree(this);
    }

    public String getSignedData() {
        return signedData;
    }

    public String[] getSignedDataList() {
        return signedDataList;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setMultiSignedData(ResponseMultiSignDataContext[] multiSignedData) {
        this.multiSignedData = multiSignedData;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    public void setSignedDataList(String[] signedDataList) {
        this.signedDataList = signedDataList;
    }

    public String toJSON() {
        return OPGson.gson.toJson(this);
    }

    public String toJSONB64() {
        // Takes the bytes of the toJSON text in the platform default charset and encodes them with
        // Base64URLHelper, so any change to toJSON changes this output as well.
        return Base64URLHelper.encodeToString(toJSON().getBytes());
    }
}
