/*
 * Collects the fields of a job-list query and serializes them with the shared Gson in toJSON. Each
 * field name becomes a JSON key, and null fields are dropped.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

/**
 * Body of bizReqCheck: asks the server for the job list of a trId.
 */
public class JobListContext implements CommonContext {
    /**
     * Has no setter, so every body built here carries the same command value.
     */
    private String command = "bizReqCheck";
    private String trId;
    private String deviceId;
    /**
     * Kept as a String, so the JSON holds whatever text was set, not a JSON boolean.
     */
    private String isSpass;
    private String osKind;
    private String sdkVersion;
    private String packageNm;

    public String getCommand() {
        return command;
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

    public String getIsSpass() {
        return isSpass;
    }

    public void setIsSpass(String isSpass) {
        this.isSpass = isSpass;
    }

    public String getOsKind() {
        return osKind;
    }

    public void setOsKind(String osKind) {
        this.osKind = osKind;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getPackageNm() {
        return packageNm;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    /**
     * Reads the field values at the moment of the call, so setters called afterwards do not change
     * a string already returned.
     */
    public String toJSON() {
        return OPGson.gson.toJson(this);
    }
}
