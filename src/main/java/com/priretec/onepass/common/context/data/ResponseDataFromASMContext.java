/*
 * Holds the ASM's results for one UAF response as a mutable bean that travels as JSON through
 * OPGson.gson. toJSON writes every field and fromJSON rebuilds the object, so producer and
 * consumer must agree on the field names. The byte-array fields hold certificate and key material
 * and are stored and returned by reference.
 */
package com.priretec.onepass.common.context.data;

import com.priretec.onepass.common.util.OPGson;
import com.priretec.onepass.context.CommonContext;

/**
 * What the in-process ASM hands back to the flows with its UAF response: the final and new
 * custom challenge, the Samsung Pass auth token, the signed data and the private certificate.
 */
public class ResponseDataFromASMContext implements CommonContext {
    /**
     * The JSON keys follow these field names, lower case included, so renaming finalchallenge or
     * newcustomchallenge changes what fromJSON on the other side finds.
     */
    private String finalchallenge;
    private String newcustomchallenge;
    private String authToken;
    private String p7SignedData;
    private String[] p7SignedDataList;
    private ResponseMultiSignDataContext[] multiSignedData;
    /**
     * These arrays are the same objects the setters received: clearing one before toJSON changes
     * the written text, clearing it afterwards does not.
     */
    private byte[] privateCertificate;
    private byte[] privatePublickey;
    private byte[] privateSequencePubkeyInfo;

    public String getFinalchallenge() {
        return finalchallenge;
    }

    public void setFinalchallenge(String finalchallenge) {
        this.finalchallenge = finalchallenge;
    }

    public String getNewcustomchallenge() {
        return newcustomchallenge;
    }

    public void setNewcustomchallenge(String newcustomchallenge) {
        this.newcustomchallenge = newcustomchallenge;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getP7SignedData() {
        return p7SignedData;
    }

    public void setP7SignedData(String p7SignedData) {
        this.p7SignedData = p7SignedData;
    }

    public String[] getP7SignedDataList() {
        return p7SignedDataList;
    }

    public void setP7SignedDataList(String[] p7SignedDataList) {
        this.p7SignedDataList = p7SignedDataList;
    }

    public ResponseMultiSignDataContext[] getMultiSignedData() {
        return multiSignedData;
    }

    public void setMultiSignedData(ResponseMultiSignDataContext[] multiSignedData) {
        this.multiSignedData = multiSignedData;
    }

    public byte[] getPrivateCertificate() {
        return privateCertificate;
    }

    public void setPrivateCertificate(byte[] privateCertificate) {
        this.privateCertificate = privateCertificate;
    }

    public byte[] getPrivatePublickey() {
        return privatePublickey;
    }

    public void setPrivatePublickey(byte[] privatePublickey) {
        this.privatePublickey = privatePublickey;
    }

    public byte[] getPrivateSequencePubkeyInfo() {
        return privateSequencePubkeyInfo;
    }

    public void setPrivateSequencePubkeyInfo(byte[] privateSequencePubkeyInfo) {
        this.privateSequencePubkeyInfo = privateSequencePubkeyInfo;
    }

    /**
     * A null json gives null, and a key absent from the text leaves its field null, so each getter
     * may return null.
     */
    public static ResponseDataFromASMContext fromJSON(String json) {
        return OPGson.gson.fromJson(json, ResponseDataFromASMContext.class);
    }

    public String toJSON() {
        return OPGson.gson.toJson(this);
    }
}
