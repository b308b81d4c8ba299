/*
 * Carries one signing request made of signReqId, signType, signReqDt, tranType, tranDataCharSet,
 * tranData and viewTranData, all as strings. It moves between components either as JSON through
 * the shared Gson instance or as an Android Parcel. The Parcel constructor reads the seven strings
 * in exactly the order writeToParcel writes them, so the two must always change together.
 */
package com.priretec.onepass.context;

import android.os.Parcel;
import android.os.Parcelable;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPGson;
import com.priretec.onepass.fido.uaf.application.UAFDefine;
import com.priretec.onepass.fido.uaf.protocol.DisplayPNGCharacteristicsDescriptors;
import com.priretec.onepass.fido.uaf.util.Base64URLHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.struct.CommonStruct;

public class MultiSignDataContext implements CommonStruct, Parcelable {
    private static final String CLASS_NAME = "MultiSignData";
    private String signReqId = null;
    private String signType = null;
    private String signReqDt = null;
    private String tranType = null;
    private String tranDataCharSet = null;
    private String tranData = null;
    private String viewTranData = null;
    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel; newArray must
     * return a typed array of the requested size.
     */
    public static final Creator<MultiSignDataContext> CREATOR = new Creator<MultiSignDataContext>() {
        public MultiSignDataContext createFromParcel(Parcel in) {
            return new MultiSignDataContext(in);
        }

        public MultiSignDataContext[] newArray(int size) {
            return new MultiSignDataContext[size];
        }
    };

    public MultiSignDataContext() {
    }

    /**
     * The read order must match writeToParcel exactly; a mismatch shifts every later value into
     * the wrong field, because the strings are written one after another without names.
     */
    public MultiSignDataContext(Parcel in) {
        this.signReqId = in.readString();
        this.signType = in.readString();
        this.signReqDt = in.readString();
        this.tranType = in.readString();
        this.tranDataCharSet = in.readString();
        this.tranData = in.readString();
        this.viewTranData = in.readString();
    }

    /**
     * Logs entry and the raw JSON, then parses with Gson. A syntax error is logged and rethrown as
     * a plain Exception with the same message, so callers cannot tell it apart by type.
     */
    public static MultiSignDataContext fromJSON(String json) throws Exception {
        MultiSignDataContext context = null;
        OnePassLogger.d(CLASS_NAME, UAFDefine.decodeXorString(""), DisplayPNGCharacteristicsDescriptors.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, UAFDefine.decodeXorString(""), DisplayPNGCharacteristicsDescriptors.xorDecode("") + json);

        try {
            context = OPGson.gson.fromJson(json, MultiSignDataContext.class);
        } catch (JsonSyntaxException e) {
            OnePassLogger.e(CLASS_NAME, UAFDefine.decodeXorString(""), DisplayPNGCharacteristicsDescriptors.xorDecode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, UAFDefine.decodeXorString(""), DisplayPNGCharacteristicsDescriptors.xorDecode(""));
            throw new Exception(e.getMessage());
        }

        OnePassLogger.d(CLASS_NAME, UAFDefine.decodeXorString(""), DisplayPNGCharacteristicsDescriptors.xorDecode(""));
        return context;
    }

    /**
     * Returns 0 because only strings are written and no file descriptors go into the parcel.
     */
    public int describeContents() {
        return 0;
    }

    public String getSignReqDt() {
        return this.signReqDt;
    }

    /**
     * Gives null for a null value; otherwise the string's bytes in the platform default charset.
     */
    public byte[] getSignReqDtToByte() {
        return this.signReqDt == null?null:this.signReqDt.getBytes();
    }

    public String getSignReqId() {
        return this.signReqId;
    }

    public String getSignType() {
        return this.signType;
    }

    public String getTranData() {
        return this.tranData;
    }

    public String getTranDataCharSet() {
        return this.tranDataCharSet;
    }

    /**
     * Treats tranData as Base64URL text and decodes it to raw bytes.
     */
    public byte[] getTranDataToByte() {
        return Base64URLHelper.decodeUrlString(this.tranData);
    }

    public String getTranType() {
        return this.tranType;
    }

    public String getViewTranData() {
        return this.viewTranData;
    }

    public void setSignReqDt(String signReqDt) {
        this.signReqDt = signReqDt;
    }

    public void setSignReqId(String signReqId) {
        this.signReqId = signReqId;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public void setTranData(String tranData) {
        this.tranData = tranData;
    }

    public void setTranDataCharSet(String tranDataCharSet) {
        this.tranDataCharSet = tranDataCharSet;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

    public void setViewTranData(String viewTranData) {
        this.viewTranData = viewTranData;
    }

    public String toJSON() {
        return OPGson.gson.toJson(this);
    }

    /**
     * Returns the Gson tree form so the request can be nested inside a larger JSON payload without
     * being parsed again.
     */
    public JsonElement toJsonObject() {
        return OPGson.gson.toJsonTree(this);
    }

    /**
     * This write order is the contract with the Parcel constructor; flags are not used.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.signReqId);
        dest.writeString(this.signType);
        dest.writeString(this.signReqDt);
        dest.writeString(this.tranType);
        dest.writeString(this.tranDataCharSet);
        dest.writeString(this.tranData);
        dest.writeString(this.viewTranData);
    }
}
