/*
 * Carries one UAF request's side data as a mutable bean that travels as JSON. toJSON writes the
 * whole object with OPGson.gson and fromJSON rebuilds one from that text, so writer and reader
 * must agree on the field names. The nested issue, certificate and multi-sign contexts travel
 * inside the same JSON text. Getters and setters store and return the given references, with no
 * checks or copies.
 */
package com.priretec.onepass.common.context.data;

import com.priretec.onepass.common.util.OPGson;
import com.priretec.onepass.context.CommonContext;

/**
 * What the flows hand to the in-process ASM with a UAF request: the job and its type, the
 * transaction data to sign, the custom challenge, certificate and issue info, and the service
 * ids.
 */
public class AdditionalInfoContext implements CommonContext {
    /**
     * The JSON keys come from these field names as OPGson.gson maps them, so renaming a field
     * changes the text that the other side reads.
     */
    private String job;
    private String jobType;
    private String trId;
    private String deviceId;
    private String packageNm;
    private String serviceURL;
    private String serviceAppId;
    private String serviceEventId;
    private String serviceUserId;
    private String avlblTime;
    /**
     * Array fields are kept by reference: changing an array after its setter ran alters what a
     * later toJSON writes.
     */
    private String[] onScreen;
    private String sitdId;
    private String svcId;
    private String userId;
    private String customChallenge;
    /**
     * A single transaction text and a list of them are separate fields, and nothing in this class
     * ties them together or stops both being set.
     */
    private String transaction;
    private String[] transactionList;
    /**
     * Nested contexts are written as nested JSON objects and arrays, and fromJSON rebuilds them as
     * instances of the declared types.
     */
    private MultiSignDataContext[] multiSignData;
    private AdditionalIssueInfoContext issueInfoContext;
    private AdditionalCertInfoContext[] certInfoContext;

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getTrId() {
        return trId;
    }

    public void setTrId(String trId) {
        this.trId = trId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPackageNm() {
        return packageNm;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    public String getServiceURL() {
        return serviceURL;
    }

    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }

    public String getServiceAppId() {
        return serviceAppId;
    }

    public void setServiceAppId(String serviceAppId) {
        this.serviceAppId = serviceAppId;
    }

    public String getServiceEventId() {
        return serviceEventId;
    }

    public void setServiceEventId(String serviceEventId) {
        this.serviceEventId = serviceEventId;
    }

    public String getServiceUserId() {
        return serviceUserId;
    }

    public void setServiceUserId(String serviceUserId) {
        this.serviceUserId = serviceUserId;
    }

    public String getAvlblTime() {
        return avlblTime;
    }

    public void setAvlblTime(String avlblTime) {
        this.avlblTime = avlblTime;
    }

    public String[] getOnScreen() {
        return onScreen;
    }

    public void setOnScreen(String[] onScreen) {
        this.onScreen = onScreen;
    }

    public String getSitdId() {
        return sitdId;
    }

    public void setSitdId(String sitdId) {
        this.sitdId = sitdId;
    }

    public String getSvcId() {
        return svcId;
    }

    public void setSvcId(String svcId) {
        this.svcId = svcId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCustomChallenge() {
        return customChallenge;
    }

    public void setCustomChallenge(String customChallenge) {
        this.customChallenge = customChallenge;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public String[] getTransactionList() {
        return transactionList;
    }

    public void setTransactionList(String[] transactionList) {
        this.transactionList = transactionList;
    }

    public MultiSignDataContext[] getMultiSignData() {
        return multiSignData;
    }

    public void setMultiSignData(MultiSignDataContext[] multiSignData) {
        this.multiSignData = multiSignData;
    }

    public AdditionalIssueInfoContext getIssueInfoContext() {
        return issueInfoContext;
    }

    public void setIssueInfoContext(AdditionalIssueInfoContext issueInfoContext) {
        this.issueInfoContext = issueInfoContext;
    }

    public AdditionalCertInfoContext[] getCertInfoContext() {
        return certInfoContext;
    }

    public void setCertInfoContext(AdditionalCertInfoContext[] certInfoContext) {
        this.certInfoContext = certInfoContext;
    }

    /**
     * Parses text written by toJSON, or any JSON with matching keys. Gson ignores unknown keys,
     * missing keys leave their fields null, and a null json gives null. Malformed text throws
     * JsonSyntaxException, which is not caught here.
     */
    public static AdditionalInfoContext fromJSON(String json) {
        return OPGson.gson.fromJson(json, AdditionalInfoContext.class);
    }

    /**
     * Serializes the field values as they stand at the call; nothing is cached, so later setter
     * calls change the next result.
     */
    public String toJSON() {
        return OPGson.gson.toJson(this);
    }
}
