/*
 * Describes one electronic-signature request: signature and transaction types, request id and
 * time, and the transaction data with its charset and a view form. It travels either as JSON
 * through the shared Gson instance or as an Android Parcelable. For the Parcelable form, the
 * Parcel constructor must read fields in exactly the order writeToParcel writes them.
 * getTranDataToByte and getSignReqDtToByte give byte forms of the stored strings for the signing
 * code.
 */
package com.priretec.onepass.common.context.data;

import com.priretec.onepass.context.CommonContext;
import android.os.Parcel;
import android.os.Parcelable;

import com.priretec.onepass.common.crypto.ks.KSCms;
import com.priretec.onepass.common.crypto.ks.KSHsm;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.common.util.OPGson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

/**
 * 전자서명 요청을 위한 데이터 클래스
 */
public class MultiSignDataContext implements CommonContext, Parcelable {
    /**
     * Used as the log tag for every log call in fromJSON.
     */
    private static final String CLASS_NAME = "";

    // 서명 타입
    private String signType;

    // 전자서명 요청 id
    private String signReqId;

    // 전자서명 요청시간
    private String signReqDt;

    // 트랜잭션 타입
    private String tranType;

    // 전송 데이터의 캐릭터셋
    private String tranDataCharSet;

    // 전송 데이터
    private String tranData;

    // 전송 view 데이터
    private String viewTranData;

    public MultiSignDataContext() {}

    /**
     * Reads signReqId first and then signType, matching writeToParcel rather than the order the
     * fields are declared. Reordering either side alone would shift every later value into the
     * wrong field.
     */
    public MultiSignDataContext(Parcel in) {
        signReqId = in.readString();
        signType = in.readString();
        signReqDt = in.readString();
        tranType = in.readString();
        tranDataCharSet = in.readString();
        tranData = in.readString();
        viewTranData = in.readString();
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild single instances and
     * arrays from a Parcel, so its name and modifiers must stay as they are.
     */
    public static final Creator<MultiSignDataContext> CREATOR =
            new Creator<MultiSignDataContext>() {
                @Override
                public MultiSignDataContext createFromParcel(Parcel in) {
                    return new MultiSignDataContext(in);
                }

                @Override
                public MultiSignDataContext[] newArray(int size) {
                    return new MultiSignDataContext[size];
                }
            };

    public String getSignReqDt() {
        return signReqDt;
    }

    /**
     * Returns null, not an empty array, when signReqDt is null or empty. Otherwise the bytes come
     * from String.getBytes() in the platform default charset, which is UTF-8 on Android.
     */
    public byte[] getSignReqDtToByte() {
        if (signReqDt != null && !signReqDt.isEmpty()) {
            return signReqDt.getBytes();
        }

        return null;
    }

    public String getSignReqId() {
        return signReqId;
    }

    public String getSignType() {
        return signType;
    }

    public String getTranData() {
        return tranData;
    }

    public String getTranDataCharSet() {
        return tranDataCharSet;
    }

    /**
     * Decodes tranData through OPBase64URLHelper on every call; the resulting bytes are not
     * cached.
     */
    public byte[] getTranDataToByte() { // 디코딩
        return OPBase64URLHelper.decode(tranData);
    }

    public String getTranType() {
        return tranType;
    }

    public String getViewTranData() {
        return viewTranData;
    }

    public void setSignReqDt(String signReqDt) {
        this.signReqDt = signReqDt;
    }

    public void setSignReqId(String signReqId) {
        this.signReqId = signReqId;
    }

    public void setSignType(String type) {
        this.signType = type;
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

    /**
     * By Gson's defaults the static CLASS_NAME and CREATOR are skipped, so only the seven instance
     * fields are written.
     */
    public String toJSON() {
        return OPGson.gson.toJson(this);
    }

    /**
     * Same content as toJSON, but as a Gson tree, so it can be placed inside a larger JSON
     * structure without parsing it again.
     */
    public JsonElement toJsonObject() {
        return OPGson.gson.toJsonTree(this);
    }

    /**
     * Logs the raw JSON, then parses it. A JsonSyntaxException is logged and rethrown as a plain
     * Exception carrying only its message, so callers see neither the original type nor its cause.
     * Null or empty input gives null instead of throwing.
     */
    public static MultiSignDataContext fromJSON(String json) throws Exception {
        MultiSignDataContext obj;
        OnePassLogger.d(CLASS_NAME, KSCms.decode(""), KSHsm.decode(""));
        OnePassLogger.i(CLASS_NAME, KSCms.decode(""), KSHsm.decode("") + json);
        try {
            obj = OPGson.gson.fromJson(json, MultiSignDataContext.class);
        } catch (JsonSyntaxException e) {
            OnePassLogger.e(CLASS_NAME, KSCms.decode(""), KSHsm.decode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, KSCms.decode(""), KSHsm.decode(""));
            throw new Exception(e.getMessage());
        }
        OnePassLogger.d(CLASS_NAME, KSCms.decode(""), KSHsm.decode(""));

        return obj;
    }

    @Override
    public String toString() {
        // Lists all seven instance fields in Parcel order, each followed by a closing quote, and
        // ends with '}'.
        final StringBuilder sb = new StringBuilder();
        sb.append(KSHsm.decode("")).append(signReqId).append('\'');
        sb.append(KSCms.decode("")).append(signType).append('\'');
        sb.append(KSHsm.decode("")).append(signReqDt).append('\'');
        sb.append(KSCms.decode("")).append(tranType).append('\'');
        sb.append(KSHsm.decode("")).append(tranDataCharSet).append('\'');
        sb.append(KSCms.decode("")).append(tranData).append('\'');
        sb.append(KSHsm.decode("")).append(viewTranData).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * No file descriptors are written to the Parcel, so the content flag is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(signReqId);
        dest.writeString(signType);
        dest.writeString(signReqDt);
        dest.writeString(tranType);
        dest.writeString(tranDataCharSet);
        dest.writeString(tranData);
        dest.writeString(viewTranData);
    }
}
