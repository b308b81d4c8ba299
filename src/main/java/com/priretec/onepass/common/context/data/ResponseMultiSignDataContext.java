/*
 * Carries the result of one signing request: the request id, the signature and transaction types,
 * and the signed data as base64 text. Like the request class, it can be sent as JSON through the
 * shared Gson instance or as a Parcelable. getSignedByteData turns the stored text into raw bytes.
 */
package com.priretec.onepass.common.context.data;

import com.priretec.onepass.context.CommonContext;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.priretec.onepass.common.util.OPGson;
import com.google.gson.JsonElement;

public class ResponseMultiSignDataContext implements CommonContext, Parcelable {
    // 서명 타입
    private String signType;

    // 트랜잭션 타입
    private String tranType;

    //전자서명 요청 id
    private String signReqId;

    // 전자서명 데이터
    private String signedData;

    public ResponseMultiSignDataContext() {
    }

    public static final Creator<ResponseMultiSignDataContext> CREATOR = new Creator<ResponseMultiSignDataContext>() {
        @Override
        public ResponseMultiSignDataContext createFromParcel(Parcel in) {
            return new ResponseMultiSignDataContext(in);
        }

        @Override
        public ResponseMultiSignDataContext[] newArray(int size) {
            return new ResponseMultiSignDataContext[size];
        }
    };

    /**
     * Reads signReqId, signType and signedData in the order writeToParcel writes them. tranType is
     * not part of the Parcel, so it is null after unparcelling even if it was set before.
     */
    public ResponseMultiSignDataContext(Parcel in) {
        signReqId = in.readString();
        signType = in.readString();
        signedData = in.readString();
    }

    public String getSignReqId() {
        return signReqId;
    }

    public String getSignType() {
        return signType;
    }

    public String getTranType() {
        return tranType;
    }

    /**
     * Decodes on every call with the standard base64 alphabet, since URL_SAFE is not passed. Null
     * signedData or invalid base64 makes Base64.decode throw.
     */
    public byte[] getSignedByteData() {
        return Base64.decode(signedData, Base64.NO_WRAP);
    }

    public String getSignedData() {
        return signedData;
    }

    public void setSignReqId(String signReqId) {
        this.signReqId = signReqId;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

    /**
     * Gson writes all four instance fields here, so unlike the Parcel form the JSON keeps
     * tranType.
     */
    public String toJSON() {
        return OPGson.gson.toJson(this);
    }

    public JsonElement toJsonObject() {
        return OPGson.gson.toJsonTree(this);
    }

    /**
     * Malformed JSON propagates as Gson's JsonSyntaxException; unlike the request class, it is
     * neither logged nor wrapped.
     */
    public static ResponseMultiSignDataContext fromJSON(String json) {
        return OPGson.gson.fromJson(json, ResponseMultiSignDataContext.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(signReqId);
        dest.writeString(signType);
        dest.writeString(signedData);
    }
}
