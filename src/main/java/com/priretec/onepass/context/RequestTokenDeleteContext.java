/*
 * Collects the fields of a token deletion request and serializes them with the shared Gson.
 * Besides the user and site identifiers, it carries the token serial number and the app's package,
 * SDK version and OS kind. It has no transaction id of either kind, unlike the registration,
 * authentication and release bodies.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

/**
 * Body of deleteTokens: deletes a token of the user on the server by its serial number.
 */
public class RequestTokenDeleteContext implements CommonContext {
    /**
     * Has no setter, so each toJSON call writes this command value.
     */
    private String command = "deleteTokens";
    private String siteId;
    private String svcId;
    private String loginId;
    private String verifyType;
    private String deviceId;
    /**
     * Sent as tokenSN. A null serial is dropped from the JSON entirely, because the shared Gson
     * skips null fields.
     */
    private String tokenSN;
    /**
     * Written under the key packageNm. RequestTokenSaveContext and RequestTokenSelectContext carry
     * the package under packageNms instead.
     */
    private String packageNm;
    private String sdkVersion;
    private String osKind;

    public String getCommand() {
        return command;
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

    public String getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getTokenSN() {
        return tokenSN;
    }

    public void setTokenSN(String tokenSN) {
        this.tokenSN = tokenSN;
    }

    public String getPackageNm() {
        return packageNm;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getOsKind() {
        return osKind;
    }

    public void setOsKind(String osKind) {
        this.osKind = osKind;
    }

    /**
     * Each non-null field appears under its own name. For example, with only siteId and tokenSN
     * set, the JSON holds those two keys besides command.
     */
    public String toJSON() {
        return OPGson.gson.toJson(this);
    }
}
