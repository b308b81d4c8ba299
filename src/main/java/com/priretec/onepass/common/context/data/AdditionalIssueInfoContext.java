/*
 * Bundles the inputs needed to issue a certificate: reference and auth codes, CA and OCSP
 * addresses, rl details, secure channel settings and a nested AdditionalCertInfoContext. Like the
 * other context beans it is a mutable holder whose setters store values unchecked. It round-trips
 * through the shared Gson instance, with certInfo written as a nested JSON object.
 */
package com.priretec.onepass.common.context.data;

import com.priretec.onepass.context.CommonContext;
import com.priretec.onepass.common.context.struct.AcceptedAaidInfo;
import com.priretec.onepass.common.util.OPGson;

public class AdditionalIssueInfoContext implements CommonContext {
    private String refNumber; // 참조번호

    public String getRefNumber() {
        return refNumber;
    }

    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }

    private String authCode;

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    private String caCode;

    public String getCaCode() {
        return caCode;
    }

    public void setCaCode(String caCode) {
        this.caCode = caCode;
    }

    private String caAddress;

    public String getCaAddress() {
        return caAddress;
    }

    public void setCaAddress(String caAddress) {
        this.caAddress = caAddress;
    }

    private String ocspAddress;

    public String getOcspAddress() {
        return ocspAddress;
    }

    public void setOcspAddress(String ocspAddress) {
        this.ocspAddress = ocspAddress;
    }

    private String plain;

    public String getPlain() {
        return plain;
    }

    public void setPlain(String plain) {
        this.plain = plain;
    }

    /**
     * Constants callers can compare against issueType with equals; setIssueType accepts any string
     * and does not check it against them.
     */
    public static final String ISSUETYPE_INITECH = "";
    public static final String ISSUETYPE_RAON = "";
    public static final String ISSUETYPE_SPASS = "";
    private String issueType;

    public String getIssueType() {
        return issueType;
    }

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }

    private String reqCertTrId;

    public String getReqCertTrId() {
        return reqCertTrId;
    }

    public void setReqCertTrId(String reqCertTrId) {
        this.reqCertTrId = reqCertTrId;
    }

    private String rlCode;

    public String getRlCode() {
        return rlCode;
    }

    public void setRlCode(String rlCode) {
        this.rlCode = rlCode;
    }

    private String rlAddress;

    public String getRlAddress() {
        return rlAddress;
    }

    public void setRlAddress(String rlAddress) {
        this.rlAddress = rlAddress;
    }

    private String secureToken;

    public String getSecureToken() {
        return secureToken;
    }

    public void setSecureToken(String secureToken) {
        this.secureToken = secureToken;
    }

    private String secureChannelVersion;

    public String getSecureChannelVersion() {
        return secureChannelVersion;
    }

    public void setSecureChannelVersion(String secureChannelVersion) {
        this.secureChannelVersion = secureChannelVersion;
    }

    /**
     * Nested certificate details, null until set. The setter stores the given reference rather
     * than a copy, so later changes to that object show up here and in toJSON.
     */
    private AdditionalCertInfoContext certInfo;

    public AdditionalCertInfoContext getCertInfo() {
        return certInfo;
    }

    public void setCertInfo(AdditionalCertInfoContext certInfo) {
        this.certInfo = certInfo;
    }

    /**
     * Serializes certInfo in the same pass. By default Gson skips static fields, so the ISSUETYPE
     * constants are not written.
     */
    public String toJSON() {
        return OPGson.gson.toJson(this);
    }

    /**
     * With Gson's default settings, keys missing from the JSON leave their fields null and unknown
     * keys are ignored.
     */
    public static AdditionalIssueInfoContext fromJSON(String json) {
        return OPGson.gson.fromJson(json, AdditionalIssueInfoContext.class);
    }

    @Override
    public String toString() {
        // Lists all twelve string fields, with secureChannelVersion before secureToken, but leaves
        // out the nested certInfo.
        final StringBuilder sb = new StringBuilder();
        sb.append(AcceptedAaidInfo.decode("")).append(refNumber).append('\'');
        sb.append(AcceptedAaidInfo.decode("")).append(authCode).append('\'');
        sb.append(AcceptedAaidInfo.decode("")).append(caCode).append('\'');
        sb.append(AcceptedAaidInfo.decode("")).append(caAddress).append('\'');
        sb.append(AcceptedAaidInfo.decode("")).append(ocspAddress).append('\'');
        sb.append(AcceptedAaidInfo.decode("")).append(plain).append('\'');
        sb.append(AcceptedAaidInfo.decode("")).append(issueType).append('\'');
        sb.append(AcceptedAaidInfo.decode("")).append(reqCertTrId).append('\'');
        sb.append(AcceptedAaidInfo.decode("")).append(rlCode).append('\'');
        sb.append(AcceptedAaidInfo.decode("")).append(rlAddress).append('\'');
        sb.append(AcceptedAaidInfo.decode("")).append(secureChannelVersion).append('\'');
        sb.append(AcceptedAaidInfo.decode("")).append(secureToken).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
