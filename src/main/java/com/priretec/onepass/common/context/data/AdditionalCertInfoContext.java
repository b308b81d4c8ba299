/*
 * Holds the details of one issued certificate as a plain mutable bean, with getters and setters
 * that store values unchecked. toJSON and fromJSON round-trip it through the shared Gson instance,
 * which reads the private fields by reflection. toString builds a short readable summary.
 */
package com.priretec.onepass.common.context.data;

import com.priretec.onepass.context.CommonContext;
import com.priretec.onepass.common.context.struct.AcceptedAaidInfo;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.common.util.OPGson;

public class AdditionalCertInfoContext implements CommonContext {
    private String issueType; // 인증서 발급 방식
    public String getIssueType() {
        return issueType;
    }
    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }

    private String aaid;
    public String getAaid() {
        return aaid;
    }
    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    private String certificate; // 인증서
    public String getCertificate() {
        return certificate;
    }
    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    private String publicKey; // 공개키
    public String getPublicKey() {
        return publicKey;
    }
    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    private String serialNumber; // 인증서 시리얼 번호
    public String getSerialNumber() {
        return serialNumber;
    }
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    private String tokenSN; // 토큰 일련번호
    public String getTokenSN() {
        return tokenSN;
    }
    public void setTokenSN(String tokenSN) {
        this.tokenSN = tokenSN;
    }

    private String statusCode; // 인증서 상태 정보
    public String getStatusCode() {
        return statusCode;
    }
    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }


    /**
     * Unless the shared Gson is configured otherwise, field names become the JSON keys, so
     * renaming a field changes the JSON format and what fromJSON can read.
     */
    public String toJSON() {
        return OPGson.gson.toJson(this);
    }

    /**
     * Gson returns null for null or empty input; malformed JSON throws JsonSyntaxException, which
     * is not caught here.
     */
    public static AdditionalCertInfoContext fromJSON(String json) {
        return OPGson.gson.fromJson(json, AdditionalCertInfoContext.class);
    }

    @Override
    public String toString() {
        // The summary includes only issueType, aaid, certificate and tokenSN; publicKey,
        // serialNumber and statusCode are not shown. Each value is followed by a closing quote,
        // and the text ends with '}'.
        final StringBuilder sb = new StringBuilder();
        sb.append(OPByteUtils.decode("")).append(issueType).append('\'');
        sb.append(AcceptedAaidInfo.decode("")).append(aaid).append('\'');
        sb.append(OPByteUtils.decode("")).append(certificate).append('\'');
        sb.append(AcceptedAaidInfo.decode("")).append(tokenSN).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
