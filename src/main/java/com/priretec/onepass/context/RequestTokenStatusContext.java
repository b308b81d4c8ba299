/*
 * Collects the fields of a token status query and serializes them with the shared Gson in toJSON.
 * It carries the token serial number like RequestTokenDeleteContext. It has no verifyType, no
 * package field and no transaction id.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

/**
 * Body of checkTokenStatus: asks the server for the state of a token by its serial number.
 */
public class RequestTokenStatusContext implements CommonContext {
    /**
     * Has no setter, so each toJSON call writes this command value.
     */
    private String command = "checkTokenStatus";
    private String siteId;
    private String svcId;
    private String loginId;
    private String deviceId;
    /**
     * Sent as tokenSN. If it is left null, the key is missing from the JSON, because null fields
     * are skipped.
     */
    private String tokenSN;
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
     * Only command and the fields that were set appear, each under its field name.
     */
    public String toJSON() {
        return OPGson.gson.toJson(this);
    }
}
