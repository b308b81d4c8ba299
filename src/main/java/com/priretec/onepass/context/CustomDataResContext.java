/*
 * Reads a server response into result code, message and data strings with org.json, and looks up a
 * named string inside the data, which is itself parsed as JSON object text. fromJSON logs its
 * entry and the raw input, then copies each key only when it is present, so a missing key leaves
 * its field null. A Gson syntax exception is logged and rethrown as a plain Exception that carries
 * the same message.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCJwt;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

public class CustomDataResContext implements CommonContext {
    private static final String CLASS_NAME = "CustomDataResContext";
    private String resultCode;
    private String resultData;
    private String resultMsg;

    public static CustomDataResContext fromJSON(String json) throws Exception {
        CustomDataResContext context = null;
        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.xorDecode(""), ObjectCheck.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.xorDecode(""), ObjectCheck.xorDecode("") + json);

        // The instance is created before parsing, and each field is set only after its key check
        // passes.
        try {
            context = new CustomDataResContext();
            JSONObject jobj = new JSONObject(json);
            if(jobj.has("resultCode")) {
                context.setResultCode(jobj.getString("resultCode"));
            }

            if(jobj.has(MetadataTOCJwt.xorDecode(""))) {
                context.setResultMsg(jobj.getString(ObjectCheck.xorDecode("")));
            }

            if(jobj.has(MetadataTOCJwt.xorDecode(""))) {
                context.setResultData(jobj.getString(ObjectCheck.xorDecode("")));
            }
        } catch (JsonSyntaxException e) {
            OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.xorDecode(""), ObjectCheck.xorDecode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.xorDecode(""), ObjectCheck.xorDecode(""));
            throw new Exception(e.getMessage());
        }

        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.xorDecode(""), ObjectCheck.xorDecode(""));
        return context;
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public String getResultData() {
        return this.resultData;
    }

    /**
     * Parses resultData again on every call and returns the string under the given name. Any
     * exception, such as null data, text that is not JSON or a missing name, is logged and gives
     * null instead of being thrown. For data {"token":"x"}, the name token returns "x" and any
     * other name returns null.
     */
    public String getResultDataByName(String dataName) {
        OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.xorDecode(""), ObjectCheck.xorDecode("") + dataName);

        String returnData;
        try {
            JSONObject jobj = new JSONObject(this.resultData);
            returnData = jobj.getString(dataName);
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.xorDecode(""), ObjectCheck.xorDecode("") + e.getMessage());
            OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.xorDecode(""), ObjectCheck.xorDecode("") + dataName);
            returnData = null;
        }

        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.xorDecode(""), ObjectCheck.xorDecode(""));
        return returnData;
    }

    public String getResultMsg() {
        return this.resultMsg;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
