/*
 * Reads a failure response into result code, message and data strings with org.json, and looks up
 * named values inside the data, which is read as JSON object text. Unlike the Gson-based parsers,
 * fromJSON catches nothing, so malformed input reaches the caller as a JSONException.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.application.UAFDefine;
import com.priretec.onepass.fido.uaf.exception.ErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

public class FailAuthResContext implements CommonContext {
    private static final String CLASS_NAME = "FailAuthResContext";
    private String resultCode;
    private String resultData;
    private String resultMsg;

    public FailAuthResContext() {
    }

    /**
     * Keys missing from the input leave their fields null; input that is not a JSON object throws
     * JSONException.
     */
    public static FailAuthResContext fromJSON(String json) throws JSONException {
        FailAuthResContext context = new FailAuthResContext();
        JSONObject jobj = new JSONObject(json);
        if(jobj.has("resultCode")) {
            context.setResultCode(jobj.getString("resultCode"));
        }

        if(jobj.has(ErrorCode.xorDecode(""))) {
            context.setResultMsg(jobj.getString(UAFDefine.decodeXorString("")));
        }

        if(jobj.has(ErrorCode.xorDecode(""))) {
            context.setResultData(jobj.getString(UAFDefine.decodeXorString("")));
        }

        return context;
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public String getResultData() {
        return this.resultData;
    }

    /**
     * Parses resultData on every call. Any exception, such as null data, text that is not JSON or
     * a missing name, is logged and turned into null. For data {"code":"7"}, the name code yields
     * "7" and any other name yields null.
     */
    public String getResultDataByName(String dataName) {
        OnePassLogger.d(CLASS_NAME, ErrorCode.xorDecode(""), UAFDefine.decodeXorString(""));

        String returnData;
        try {
            JSONObject jobj = new JSONObject(this.resultData);
            returnData = jobj.getString(dataName);
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, ErrorCode.xorDecode(""), UAFDefine.decodeXorString("") + e.getMessage());
            OnePassLogger.e(CLASS_NAME, ErrorCode.xorDecode(""), UAFDefine.decodeXorString("") + dataName);
            returnData = null;
        }

        OnePassLogger.d(CLASS_NAME, ErrorCode.xorDecode(""), UAFDefine.decodeXorString(""));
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
