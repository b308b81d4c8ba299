/*
 * Carries the outcome of a signing job, keyed by trId, and serializes it with the shared Gson.
 * Unlike the request bodies it has no command field, and its result code is a String rather than
 * an int. Only fields that are non-null appear in the JSON.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.context.data.ResponseMultiSignDataContext;
import com.priretec.onepass.common.util.OPGson;

/**
 * Result of a PKCS#7 signing job reported to the server: the signed data (single, list or
 * multi-sign) or the failure.
 */
public class ReportP7SignContext implements CommonContext {
    private String trId;
    private String resultCode;
    private String resultMessage;
    /**
     * The three signed-data fields are independent. Setting one does not clear the others, so
     * every one of them that is non-null appears in the output of toJSON.
     */
    private String signedData;
    private String[] signedDataList;
    /**
     * Serialized as a JSON array of nested objects, each built from the fields of
     * ResponseMultiSignDataContext.
     */
    private ResponseMultiSignDataContext[] multiSignedData;

    public String getTrId() {
        return trId;
    }

    public void setTrId(String trId) {
        this.trId = trId;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public String getSignedData() {
        return signedData;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    public String[] getSignedDataList() {
        return signedDataList;
    }

    public void setSignedDataList(String[] signedDataList) {
        this.signedDataList = signedDataList;
    }

    public ResponseMultiSignDataContext[] getMultiSignedData() {
        return multiSignedData;
    }

    public void setMultiSignedData(ResponseMultiSignDataContext[] multiSignedData) {
        this.multiSignedData = multiSignedData;
    }

    public String toJSON() {
        return OPGson.gson.toJson(this);
    }
}
