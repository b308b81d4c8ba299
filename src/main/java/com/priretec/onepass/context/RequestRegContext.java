/*
 * Gathers the fields of a registration request and serializes them with the shared Gson in toJSON.
 * The field set is the same as in RequestAuthContext and RequestDregContext. With equal setter
 * values, only the command value in the JSON differs.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

/**
 * Body of requestServiceRegist: starts a registration on the server, which answers with a
 * trId.
 */
public class RequestRegContext implements CommonContext {
    /**
     * Has no setter, so every body from this class names the registration command.
     */
    private String command = "requestServiceRegist";
    /**
     * Sent under the key svcTrId. This class holds no trId field.
     */
    private String svcTrId;
    private String siteId;
    private String svcId;
    private String loginId;
    private String tranData;
    private String verifyType;
    private String appId;
    private String deviceId;

    public String getCommand() {
        return command;
    }

    public String getSvcTrId() {
        return svcTrId;
    }

    public void setSvcTrId(String svcTrId) {
        this.svcTrId = svcTrId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSvcId() {
        return svcId;
    }

    public void setSvcId(String svcId) {
        this.svcId = svcId;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getTranData() {
        return tranData;
    }

    public void setTranData(String tranData) {
        this.tranData = tranData;
    }

    public String getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Fields that were never set stay null and are left out. For example, an unset verifyType
     * produces no verifyType key.
     */
    public String toJSON() {
        return OPGson.gson.toJson(this);
    }
}
